// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (the game is not available here).
package net.minecraft.network.chat;

/** What a component says, before its siblings. */
public interface ComponentContents {
    /** The plain text of these contents. */
    String text();

    /** Literal text. */
    record Literal(String text) implements ComponentContents {
    }
}
