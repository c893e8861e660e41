// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game is not available here).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** A player on the server. */
public class ServerPlayer extends Player {
    /** How this player acts on the world. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(ServerLevel level) {
        super(level);
    }
}
