// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (the game is not available here).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** The server's players. The stand-in has no clients to send to, so it keeps the chat it broadcasts. */
public class PlayerList {
    private final List<Component> chat = new ArrayList<>();

    /** Sends a server message to every player: into chat, or onto the action bar when {@code overlay}. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        if (!overlay) {
            chat.add(message);
        }
    }

    /** The chat broadcast so far, oldest first. */
    public List<Component> chat() {
        return chat;
    }
}
