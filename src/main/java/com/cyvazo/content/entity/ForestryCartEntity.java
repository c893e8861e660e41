package com.cyvazo.content.entity;

import com.cyvazo.content.item.PruningShearsItem;
import com.cyvazo.content.menu.ForestryCartMenu;
import com.cyvazo.content.registry.ModEntityTypes;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkOrderHost;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Forestry Cart: a cart that cuts the logs and grown crops beside it with the Pruning Shears in
 * its tool slot, stores the harvest in its cargo and counts each cut block toward its active
 * Forestry job chip. Crops are replanted where they stood.
 */
public class ForestryCartEntity extends Entity implements MenuProvider, WorkOrderHost {
    /** The cart takes every Forestry job: its station gear has no stages to stretch. */
    public static final int STAGE = MachineMasteryFamily.FORESTRY.topStage();
    public static final int CARGO_SLOTS = 9;
    /** Ticks per cut at processing speed 1. */
    private static final int HARVEST_TICKS = 20;
    /** Blocks reached sideways from the cart's block, and upward from it (a trunk). */
    private static final int REACH = 1;
    private static final int HEIGHT = 4;

    private final ItemStackHandler cargo = new ItemStackHandler(CARGO_SLOTS);
    private final ItemStackHandler tool = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof PruningShearsItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };
    private MachineWorkOrders workOrders = MachineWorkOrders.EMPTY;
    private int cutProgress;

    public ForestryCartEntity(EntityType<? extends ForestryCartEntity> type, Level level) {
        super(type, level);
    }

    /** A cart of the mod's type standing at the given point. */
    public ForestryCartEntity(Level level, double x, double y, double z) {
        this(ModEntityTypes.FORESTRY_CART.get(), level);
        setPos(x, y, z);
    }

    public ItemStackHandler cargo() {
        return cargo;
    }

    public ItemStackHandler tool() {
        return tool;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** No traits or gear stats yet: the base stats under the active chip's conditions. */
    public MachineStatAccumulator effectiveStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator();
        WorkOrderConditions.apply(stats, workOrders.activeOrder());
        return stats;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) {
            workOrderTick();
            // A cut waits for the shears; the timer follows the processing speed.
            if (tool.getStackInSlot(0).isEmpty()) {
                return;
            }
            if (++cutProgress >= effectiveStats().adjustedProcessingTicks(HARVEST_TICKS)) {
                cutProgress = 0;
                harvestOne(server);
            }
        }
    }

    /** Cuts the first log or grown crop in reach whose drops all fit in the cargo. */
    private void harvestOne(ServerLevel server) {
        BlockPos base = blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(base.offset(-REACH, 0, -REACH), base.offset(REACH, HEIGHT, REACH))) {
            BlockState state = server.getBlockState(pos);
            String group = state.is(BlockTags.LOGS) ? "logs"
                    : state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state) ? "crops" : null;
            if (group == null || !store(Block.getDrops(state, server, pos, server.getBlockEntity(pos)))) {
                continue;
            }
            server.setBlock(pos, state.getBlock() instanceof CropBlock crop ? crop.getStateForAge(0)
                    : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            workOrderWork(new WorkReport(WorkObjectiveType.HARVEST, STAGE, 0,
                    BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), 1L, group));
            return;
        }
    }

    /** Puts every drop in the cargo, or none of them when they don't all fit. */
    private boolean store(List<ItemStack> drops) {
        ItemStackHandler trial = new ItemStackHandler(CARGO_SLOTS);
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            trial.setStackInSlot(slot, cargo.getStackInSlot(slot).copy());
        }
        for (ItemStack drop : drops) {
            if (!ItemHandlerHelper.insertItem(trial, drop.copy(), false).isEmpty()) {
                return false;
            }
        }
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            cargo.setStackInSlot(slot, trial.getStackInSlot(slot));
        }
        return true;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!level().isClientSide) {
            player.openMenu(this, buffer -> buffer.writeVarInt(getId()));
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** A player's hit breaks the cart into its item, its cargo, its shears and its chips. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || !(source.getEntity() instanceof Player)) {
            return false;
        }
        spawnAtLocation(new ItemStack(ModItems.FORESTRY_CART.get()));
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            spawnAtLocation(cargo.getStackInSlot(slot).copy());
        }
        spawnAtLocation(tool.getStackInSlot(0).copy());
        DriveBays bays = new DriveBays(this);
        for (int bay = 0; bay < bays.getSlots(); bay++) {
            spawnAtLocation(bays.getStackInSlot(bay));
        }
        discard();
        return true;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    // --------------------------------------------------------------------
    // WorkOrderHost
    // --------------------------------------------------------------------

    @Override
    public String workOrderFamily() {
        return WorkOrderFamilies.of(MachineMasteryFamily.FORESTRY);
    }

    @Override
    public int workOrderStage() {
        return STAGE;
    }

    /** The cart earns no mastery, so chips that ask for a level stay out. */
    @Override
    public int workOrderMasteryLevel() {
        return 0;
    }

    @Override
    public MachineWorkOrders workOrders() {
        return workOrders;
    }

    @Override
    public void setWorkOrders(MachineWorkOrders orders) {
        this.workOrders = orders;
    }

    @Override
    public long workOrderGameTime() {
        return level() == null ? 0L : level().getGameTime();
    }

    // --------------------------------------------------------------------
    // Menu
    // --------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.forestry_cart");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new ForestryCartMenu(id, inventory, this);
    }

    // --------------------------------------------------------------------
    // Persistence
    // --------------------------------------------------------------------

    /** A missing or unreadable key loads as empty. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        cargo.deserializeNBT(registryAccess(), tag.getCompound("Cargo"));
        tool.deserializeNBT(registryAccess(), tag.getCompound("Tool"));
        workOrders = tag.contains("WorkOrders")
                ? MachineWorkOrders.CODEC.parse(NbtOps.INSTANCE, tag.get("WorkOrders")).result().orElse(MachineWorkOrders.EMPTY)
                : MachineWorkOrders.EMPTY;
        cutProgress = tag.getInt("CutProgress");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Cargo", cargo.serializeNBT(registryAccess()));
        tag.put("Tool", tool.serializeNBT(registryAccess()));
        MachineWorkOrders.CODEC.encodeStart(NbtOps.INSTANCE, workOrders).result()
                .ifPresent(encoded -> tag.put("WorkOrders", encoded));
        tag.putInt("CutProgress", cutProgress);
    }
}
