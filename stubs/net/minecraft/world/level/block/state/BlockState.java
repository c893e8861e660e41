// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (the game is not available here).
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** A block in one of its states; states are shared, so they compare by identity. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    @SuppressWarnings("unchecked")
    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.block = block;
        this.values = values;
        this.definition = (StateDefinition<Block, BlockState>) definition;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** Whether the block is in the tag, as the loaded block tags say. */
    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    public void onPlace(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState oldState,
            boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState newState,
            boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    /** A block event reaches this state's block. */
    public boolean triggerEvent(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, int id, int param) {
        return block.triggerEvent(this, level, pos, id, param);
    }

    /** A player uses this block with the item in {@code hand}, at the hit's position. */
    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return getBlock().useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    /** A player uses this block with an empty hand (or an item that passed to it). */
    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return getBlock().useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /** A blast reaches this state's block; its drops go to {@code dropConsumer}. */
    public void onExplosionHit(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.Explosion explosion,
            java.util.function.BiConsumer<net.minecraft.world.item.ItemStack, net.minecraft.core.BlockPos> dropConsumer) {
        block.onExplosionHit(this, level, pos, explosion, dropConsumer);
    }

    /**
     * The stack a creative pick gives: the block's plain item. The block entity's data reaches
     * it only when the picker copies it on afterwards.
     */
    public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.phys.HitResult target,
            net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return new net.minecraft.world.item.ItemStack(block);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    /** The fluid in the block; blocks here hold none (nothing is waterlogged). */
    public net.minecraft.world.level.material.FluidState getFluidState() {
        return new net.minecraft.world.level.material.FluidState(net.minecraft.world.level.material.Fluids.EMPTY);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        BlockState state = definition.with(changed);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        return state;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    /** The redstone power this state gives at a position towards a side. */
    public int getSignal(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.core.Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    public boolean hasAnalogOutputSignal() {
        return block.hasAnalogOutputSignal(this);
    }

    /** The comparator signal read from this state's block at a position. */
    public int getAnalogOutputSignal(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return block.getAnalogOutputSignal(this, level, pos);
    }

    public int getLightEmission() {
        return block.properties().lightEmission(this);
    }

    public boolean requiresCorrectToolForDrops() {
        return block.properties().requiresTool();
    }

    public boolean canOcclude() {
        return block.properties().canOcclude();
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }

    /** The menu the block opens when used, or null. */
    public net.minecraft.world.MenuProvider getMenuProvider(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return block.getMenuProvider(this, level, pos);
    }
}
