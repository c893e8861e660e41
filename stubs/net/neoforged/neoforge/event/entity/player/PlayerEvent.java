// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerEvent (the loader is not available here).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/** An event about a player. */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    /** Asks how fast the player breaks a block; listeners may change the speed. */
    public static class BreakSpeed extends PlayerEvent {
        /**
         * Unlike NeoForge's BreakSpeed, this one carries no block position and cannot be
         * cancelled.
         */
        private final BlockState state;
        private final float originalSpeed;
        private float newSpeed;

        public BreakSpeed(Player player, BlockState state, float originalSpeed) {
            super(player);
            this.state = state;
            this.originalSpeed = originalSpeed;
            this.newSpeed = originalSpeed;
        }

        public BlockState getState() {
            return state;
        }

        public float getOriginalSpeed() {
            return originalSpeed;
        }

        public float getNewSpeed() {
            return newSpeed;
        }

        public void setNewSpeed(float speed) {
            newSpeed = speed;
        }
    }

    /** Asks whether the player gets drops from a block. */
    public static class HarvestCheck extends PlayerEvent {
        private final BlockState state;
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState state, boolean canHarvest) {
            super(player);
            this.state = state;
            this.canHarvest = canHarvest;
        }

        public BlockState getTargetBlock() {
            return state;
        }

        public boolean canHarvest() {
            return canHarvest;
        }

        public void setCanHarvest(boolean harvest) {
            canHarvest = harvest;
        }
    }
}
