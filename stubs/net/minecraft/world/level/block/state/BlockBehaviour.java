// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (the game is not available here).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

/** What every block shares: its physical settings. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** The block's map colour, as its properties set it. */
    public net.minecraft.world.level.material.MapColor defaultMapColor() {
        return properties.mapColor();
    }

    /** A player uses the block with an item; by default the empty-hand use runs instead. */
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state,
            net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** A player uses the block with an empty hand (or an item that did nothing); blocks do nothing by default. */
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Called as a new state lands at a position (on the server), with the state it replaced. */
    protected void onPlace(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            BlockState oldState, boolean movedByPiston) {
    }

    /** Called as a state leaves a position (on the server), before its block entity goes. */
    protected void onRemove(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            BlockState newState, boolean movedByPiston) {
    }

    /**
     * A block event (id and parameter) reaches the block at a position; only blocks that pass it
     * on to their block entity answer true.
     */
    protected boolean triggerEvent(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, int id, int param) {
        return false;
    }

    /** The redstone power this block gives towards a side; most blocks give none. */
    protected int getSignal(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
        return 0;
    }

    /** Whether a comparator reads this block; most blocks give no signal. */
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    /** The comparator signal, 0 to 15, of the block at a position. */
    protected int getAnalogOutputSignal(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos) {
        return 0;
    }

    /**
     * A blast reaches the block: its drops go to the blast's collector with this position, then
     * the block becomes air (its own removal drops still land in the world).
     */
    protected void onExplosionHit(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.Explosion explosion,
            java.util.function.BiConsumer<net.minecraft.world.item.ItemStack, net.minecraft.core.BlockPos> dropConsumer) {
        if (state.isAir()) {
            return;
        }
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            net.minecraft.world.level.block.Block.getDrops(state, server, pos, level.getBlockEntity(pos))
                    .forEach(stack -> dropConsumer.accept(stack, pos));
        }
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(),
                net.minecraft.world.level.block.Block.UPDATE_ALL);
    }

    /** A block's physical settings. */
    /** The menu the block opens when used; a block with a menu of its own answers it. */
    protected net.minecraft.world.MenuProvider getMenuProvider(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos) {
        return null;
    }

    public static class Properties {
        private boolean air;
        private boolean requiresTool;
        private boolean occludes = true;
        private float destroyTime;
        private float explosionResistance;
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        private net.minecraft.world.level.material.MapColor mapColor = net.minecraft.world.level.material.MapColor.NONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.air = true;
            this.occludes = false;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresTool = true;
            return this;
        }

        public Properties mapColor(net.minecraft.world.level.material.MapColor color) {
            this.mapColor = color;
            return this;
        }

        net.minecraft.world.level.material.MapColor mapColor() {
            return mapColor;
        }

        public Properties noOcclusion() {
            this.occludes = false;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            this.lightEmission = emission;
            return this;
        }

        boolean isAir() {
            return air;
        }

        boolean requiresTool() {
            return requiresTool;
        }

        boolean canOcclude() {
            return occludes;
        }

        int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }
    }
}
