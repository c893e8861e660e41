// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the game is not available here).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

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
     * What breaking the block drops: its loot table ({@code data/<ns>/loot_table/blocks/<id>.json})
     * rolled with the block's state, position and block entity, as the game does; a block with no
     * table drops nothing. The game's own tables for vanilla blocks are not shipped here, so a vanilla
     * block without one drops its item, as most of them do in the game.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                .create(LootContextParamSets.BLOCK);
        ResourceKey<LootTable> key = state.getBlock().getLootTable();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        if (table == LootTable.EMPTY && key.location().getNamespace().equals("minecraft")) {
            Item item = state.getBlock().asItem();
            return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
        }
        return table.getRandomItems(params);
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

    /** The block's loot table, {@code <ns>:blocks/<path>} from its registry id, as in the game. */
    public ResourceKey<LootTable> getLootTable() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, id.withPrefix("blocks/"));
    }

    /** The block's name key, {@code block.<namespace>.<path>}. */
    public String getDescriptionId() {
        return BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block");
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
