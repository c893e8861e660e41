// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (the game is not available here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;

/** Sends the player's actions to the server; here, straight to the menu the player has open. */
public class MultiPlayerGameMode {
    private final Player player;

    public MultiPlayerGameMode(Player player) {
        this.player = player;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clickMenuButton(player, buttonId);
        }
    }

    /** The player's game mode, as the player's abilities show it. */
    public net.minecraft.world.level.GameType getPlayerMode() {
        if (player.isSpectator()) {
            return net.minecraft.world.level.GameType.SPECTATOR;
        }
        if (player.isCreative()) {
            return net.minecraft.world.level.GameType.CREATIVE;
        }
        return player.getAbilities().mayBuild ? net.minecraft.world.level.GameType.SURVIVAL : net.minecraft.world.level.GameType.ADVENTURE;
    }
}
