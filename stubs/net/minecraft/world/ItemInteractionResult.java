// Stand-in for Minecraft's net.minecraft.world.ItemInteractionResult (the game is not available here).
package net.minecraft.world;

/**
 * What using a held item on a block did; PASS_TO_DEFAULT_BLOCK_INTERACTION lets the block's
 * empty-hand use run instead.
 */
public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    /** Any result that took the action. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** SUCCESS on the client (the hand swings there), CONSUME on the server. */
    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
