// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the game is not available here).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A block kind: its states (from its properties) and its default state. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        this.defaultState = stateDefinition.any();
    }

    /** Subclasses add their properties here. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Blocks here need only the vanilla flag, which every level has. */
    public boolean isEnabled(FeatureFlagSet enabled) {
        return FeatureFlagSet.VANILLA.isSubsetOf(enabled);
    }

    /** The state a block item places for this use; null refuses the placement. */
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** The block item placing this block, bound when the item is made. */
    public void bindItem(Item blockItem) {
        this.item = blockItem;
    }

    /**
     * What breaking the block drops. The mod's block loot tables drop the block itself and copy
     * its block entity's components onto the stack; the stand-in does the same for every block
     * that has an item.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        Item item = state.getBlock().asItem();
        if (item == Items.AIR) {
            return List.of();
        }
        ItemStack drop = new ItemStack(item);
        if (blockEntity != null) {
            DataComponentMap components = blockEntity.collectComponents();
            components.keySet().forEach(type -> copy(components, type, drop));
        }
        return List.of(drop);
    }

    /**
     * Drops what a block broke into, as the game does after a player or a tool breaks it: the
     * drops become item entities, {@code BlockDropsEvent} lets listeners change them, and those
     * left enter the level.
     */
    public static void dropResources(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
            BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        for (ItemStack drop : getDrops(state, server, pos, blockEntity)) {
            drops.add(new net.minecraft.world.entity.item.ItemEntity(
                    level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
        }
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockDropsEvent(server, pos, state, blockEntity, drops, breaker, tool));
        if (!event.isCanceled()) {
            event.getDrops().forEach(level::addFreshEntity);
        }
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack to) {
        to.set(type, from.get(type));
    }

    @Override
    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
