// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestAssertException (the game is not available here).
package net.minecraft.gametest.framework;

/** A game test's failed assertion. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
