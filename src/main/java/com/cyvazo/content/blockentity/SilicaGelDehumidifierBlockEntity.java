package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.SilicaGelColumnCasingBlock;
import com.cyvazo.content.recipe.DesiccantAbsorptionRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The controller of a Silica Gel Dehumidifier column: itself with {@value #CASINGS} column casings
 * stacked on it. Three bead lanes each dry the air with one bead at a time, which leaves
 * saturated. Beads are spread evenly across the lanes; each lane holds one grade.
 *
 * <p>Slots: lanes 0-2, saturated beads 3-5.
 */
public class SilicaGelDehumidifierBlockEntity extends BlockEntity {
    public static final int LANES = 3;
    public static final int OUTPUT_START = LANES;
    public static final int SLOT_COUNT = LANES + 3;
    /** Casings a column stands on its controller. */
    public static final int CASINGS = 2;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Saturated beads only come from the lanes.
            return slot < LANES && isDryInput(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    /** Inserts spread across the lanes whatever slot is named; only saturated beads come out. */
    private final IItemHandler automation = new MachineSlotView(inventory, inventory::getSlots, index -> index,
            slot -> slot < LANES, slot -> slot >= OUTPUT_START) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack.isEmpty() ? stack : insertDryInput(stack, simulate);
        }
    };
    private final int[] laneProgress = new int[LANES];

    public SilicaGelDehumidifierBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SILICA_GEL_DEHUMIDIFIER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SilicaGelDehumidifierBlockEntity column) {
        boolean working = false;
        if (column.isFormed()) {
            for (int lane = 0; lane < LANES; lane++) {
                working |= column.tickLane(level, lane);
            }
        }
        column.lightCasings(level, working);
    }

    /** Works one lane's front bead; answers whether the lane had work. */
    private boolean tickLane(Level level, int lane) {
        ItemStack bead = inventory.getStackInSlot(lane);
        Optional<RecipeHolder<DesiccantAbsorptionRecipe>> recipe = DesiccantAbsorptionRecipes.find(level, bead);
        if (recipe.isEmpty()) {
            laneProgress[lane] = 0;
            return false;
        }
        DesiccantAbsorptionRecipe absorption = recipe.get().value();
        if (laneProgress[lane] < absorption.ticks()) {
            laneProgress[lane]++;
            setChanged();
            return true;
        }
        // A finished bead waits in its lane until the saturated side has room.
        ItemStack saturated = absorption.result().copy();
        if (!insertSaturated(saturated, true).isEmpty()) {
            return false;
        }
        insertSaturated(saturated, false);
        inventory.setStackInSlot(lane, bead.copyWithCount(bead.getCount() - 1));
        laneProgress[lane] = 0;
        return true;
    }

    private ItemStack insertSaturated(ItemStack stack, boolean simulate) {
        ItemStack left = stack;
        for (int slot = OUTPUT_START; slot < SLOT_COUNT && !left.isEmpty(); slot++) {
            ItemStack inside = inventory.getStackInSlot(slot);
            if (inside.isEmpty() || ItemStack.isSameItemSameComponents(inside, left)) {
                int moved = Math.min(left.getCount(), left.getMaxStackSize() - inside.getCount());
                if (moved > 0 && !simulate) {
                    inventory.setStackInSlot(slot, left.copyWithCount(inside.getCount() + moved));
                }
                left = left.copyWithCount(left.getCount() - moved);
            }
        }
        return left;
    }

    /** Both casings show the column's lamp; only clients are told. */
    private void lightCasings(Level level, boolean working) {
        for (int up = 1; up <= CASINGS; up++) {
            BlockPos casing = worldPosition.above(up);
            BlockState state = level.getBlockState(casing);
            if (state.getBlock() instanceof SilicaGelColumnCasingBlock && state.getValue(SilicaGelColumnCasingBlock.ACTIVE) != working) {
                level.setBlock(casing, state.setValue(SilicaGelColumnCasingBlock.ACTIVE, working), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** The column stands: both blocks above the controller are casings. */
    public boolean isFormed() {
        if (level == null) {
            return false;
        }
        for (int up = 1; up <= CASINGS; up++) {
            if (!level.getBlockState(worldPosition.above(up)).is(ModBlocks.SILICA_GEL_COLUMN_CASING.get())) {
                return false;
            }
        }
        return true;
    }

    /** A dry desiccant is anything a lane can absorb with. */
    public boolean isDryInput(ItemStack stack) {
        return DesiccantAbsorptionRecipes.find(level, stack).isPresent();
    }

    /**
     * Spreads dry beads across the lanes, each unit to the lane holding least, never mixing
     * grades in a lane. Answers what is left; simulating changes nothing.
     */
    public ItemStack insertDryInput(ItemStack stack, boolean simulate) {
        if (!isDryInput(stack)) {
            return stack;
        }
        return EvenLaneFeed.insert(inventory, 0, LANES, stack, simulate);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** Every face of the controller takes dry beads and gives saturated ones. */
    public IItemHandler getItemHandler(Direction side) {
        return automation;
    }

    /**
     * The handler of the formed column whose casing stands at {@code pos}; casings of an unformed
     * column take nothing.
     */
    public static IItemHandler casingItemHandler(Level level, BlockPos pos) {
        for (int down = 1; down <= CASINGS; down++) {
            if (level.getBlockEntity(pos.below(down)) instanceof SilicaGelDehumidifierBlockEntity column && column.isFormed()) {
                return column.automation;
            }
        }
        return null;
    }

    /** Drops the beads. */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    inventory.getStackInSlot(slot).copy());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putIntArray("LaneProgress", laneProgress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ItemStackHandler saved = new ItemStackHandler(SLOT_COUNT);
        saved.deserializeNBT(registries, tag.getCompound("Inventory"));
        for (int slot = 0; slot < Math.min(SLOT_COUNT, saved.getSlots()); slot++) {
            inventory.setStackInSlot(slot, saved.getStackInSlot(slot));
        }
        int[] progress = tag.getIntArray("LaneProgress");
        for (int lane = 0; lane < LANES; lane++) {
            laneProgress[lane] = lane < progress.length ? Math.max(0, progress[lane]) : 0;
        }
    }
}
