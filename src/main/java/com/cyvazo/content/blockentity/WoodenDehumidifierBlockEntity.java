package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.recipe.WoodenDehumidifierConversionRecipe;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModRecipes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Wooden Dehumidifier's controller. It forms when it sits in a face centre of a hollow 3x3x3
 * cube of {@value #SHELL_FRAMES} dehumidifier frames (the controller is the 26th shell block),
 * whichever way it faces. A formed cube draws water from the air into its tank, and its
 * conversion recipes spend that water to turn the input item into the output.
 *
 * <p>Slots: input 0, output 1.
 */
public class WoodenDehumidifierBlockEntity extends BlockEntity {
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    /** Frames in a full cube besides the controller. */
    public static final int SHELL_FRAMES = 25;
    /** Ticks between structure scans; the first scan runs on the first tick. */
    public static final int SCAN_INTERVAL = 20;
    public static final int TANK_CAPACITY = 4000;
    /** Water a formed cube draws from the air each tick. */
    public static final int WATER_PER_TICK = 1;

    private final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only an item some conversion takes, so nothing sits in the input unconverted.
            return slot == INPUT_SLOT && level != null && level.getRecipeManager()
                    .getAllRecipesFor(ModRecipes.WOODEN_DEHUMIDIFIER_CONVERSION_TYPE.get()).stream()
                    .anyMatch(holder -> holder.value().ingredient().test(stack));
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    private final FluidTank water = new FluidTank(TANK_CAPACITY, stack -> stack.is(Fluids.WATER));
    /** Items go into the input; only the output comes out. */
    private final IItemHandler automation = MachineSlotView.of(inventory, slot -> true, slot -> slot == OUTPUT_SLOT);
    private int scanCooldown;
    private boolean formed;
    private int frameCount;
    /** The formed cube's centre, or null. */
    private BlockPos cubeCentre;
    private int progress;

    public WoodenDehumidifierBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WOODEN_DEHUMIDIFIER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WoodenDehumidifierBlockEntity controller) {
        if (--controller.scanCooldown <= 0) {
            controller.scanCooldown = SCAN_INTERVAL;
            controller.scan(level);
        }
        boolean working = controller.formed && controller.convert(level);
        BaseMachineBlock.setActive(level, pos, state, working);
    }

    /**
     * Tries the cube behind each face of the controller and keeps the best: a formed one, else
     * the one with the most frames, so a missing frame still shows in the count.
     */
    private void scan(Level level) {
        formed = false;
        frameCount = 0;
        cubeCentre = null;
        for (Direction side : Direction.values()) {
            BlockPos centre = worldPosition.relative(side);
            int frames = countFrames(level, centre);
            boolean complete = frames == SHELL_FRAMES && level.getBlockState(centre).isAir();
            if (complete) {
                formed = true;
                frameCount = frames;
                cubeCentre = centre;
                return;
            }
            frameCount = Math.max(frameCount, frames);
        }
    }

    private int countFrames(Level level, BlockPos centre) {
        int frames = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    if ((dx != 0 || dy != 0 || dz != 0) && !pos.equals(worldPosition)
                            && level.getBlockState(pos).is(ModBlocks.WOODEN_DEHUMIDIFIER_FRAME.get())) {
                        frames++;
                    }
                }
            }
        }
        return frames;
    }

    /** Draws water and works the conversion; answers whether an item is being converted. */
    private boolean convert(Level level) {
        water.fill(new FluidStack(Fluids.WATER, WATER_PER_TICK), IFluidHandler.FluidAction.EXECUTE);
        ItemStack input = inventory.getStackInSlot(INPUT_SLOT);
        Optional<RecipeHolder<WoodenDehumidifierConversionRecipe>> recipe =
                WoodenDehumidifierConversionRecipes.find(level, input, water.getFluid());
        if (recipe.isEmpty() || !outputTakes(recipe.get().value().result())) {
            progress = 0;
            return false;
        }
        WoodenDehumidifierConversionRecipe conversion = recipe.get().value();
        if (++progress >= conversion.ticks()) {
            progress = 0;
            water.drain(conversion.water(), IFluidHandler.FluidAction.EXECUTE);
            inventory.setStackInSlot(INPUT_SLOT, input.copyWithCount(input.getCount() - 1));
            ItemStack output = inventory.getStackInSlot(OUTPUT_SLOT);
            ItemStack made = conversion.result();
            inventory.setStackInSlot(OUTPUT_SLOT, output.isEmpty() ? made.copy()
                    : output.copyWithCount(output.getCount() + made.getCount()));
        }
        setChanged();
        return true;
    }

    private boolean outputTakes(ItemStack made) {
        ItemStack output = inventory.getStackInSlot(OUTPUT_SLOT);
        return output.isEmpty() || ItemStack.isSameItemSameComponents(output, made)
                && output.getCount() + made.getCount() <= output.getMaxStackSize();
    }

    /** Whether the last scan found a full hollow cube. */
    public boolean isStructureValid() {
        return formed;
    }

    /** Frames the last scan counted in the best cube it tried. */
    public int frameCount() {
        return frameCount;
    }

    /** Whether {@code pos} is a frame of this controller's formed cube. */
    public boolean ownsFrame(BlockPos pos) {
        if (!formed || level == null || pos.equals(cubeCentre) || pos.equals(worldPosition)) {
            return false;
        }
        return Math.abs(pos.getX() - cubeCentre.getX()) <= 1 && Math.abs(pos.getY() - cubeCentre.getY()) <= 1
                && Math.abs(pos.getZ() - cubeCentre.getZ()) <= 1
                && level.getBlockState(pos).is(ModBlocks.WOODEN_DEHUMIDIFIER_FRAME.get());
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** Every face takes items to convert and gives converted ones. */
    public IItemHandler getItemHandler(Direction side) {
        return automation;
    }

    /** Drops the input and output. */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    inventory.getStackInSlot(slot).copy());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.put("Tank", water.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ItemStackHandler saved = new ItemStackHandler(2);
        saved.deserializeNBT(registries, tag.getCompound("Inventory"));
        for (int slot = 0; slot < Math.min(2, saved.getSlots()); slot++) {
            inventory.setStackInSlot(slot, saved.getStackInSlot(slot));
        }
        water.readFromNBT(registries, tag.getCompound("Tank"));
        progress = Math.max(0, tag.getInt("Progress"));
    }
}
