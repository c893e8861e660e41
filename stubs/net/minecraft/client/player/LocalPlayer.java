// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the game client is not available here).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The client's own player. Client and integrated server share one process here, so this one
 * player also stands for the server's player when payloads arrive.
 */
public class LocalPlayer extends Player {
    public LocalPlayer(Level level) {
        super(level);
    }
}
