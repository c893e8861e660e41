/*
 * Gives a plain block three shared handlers, for energy, items and fluids, that accept everything
 * offered and hold nothing, so whatever a neighbour pushes in is discarded. The handlers are
 * static and have no fields, so one instance of each can serve every trashcan on every side. The
 * block has no block entity.
 */
package com.cyvazo.content.block;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The Debug Trashcan: takes all the FE, items and fluid offered on any side and voids them, so a
 * machine beside it never backs up.
 */
public class DebugTrashcanBlock extends Block {
    /** Accepts any amount of FE and keeps none. */
    public static final IEnergyStorage ENERGY = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Reports the whole offer as taken, whether simulated or not, and stores none of it.
            // Math.max turns a negative request into 0, so a caller never sees a negative amount:
            // 500 returns 500, and -5 returns 0.
            return Math.max(0, toReceive);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Nothing is ever stored, so nothing can be pulled out.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return 0;
        }

        @Override
        public int getMaxEnergyStored() {
            // The capacity is the largest int while the amount stored stays 0, so a pusher that
            // checks free room always finds space.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    /** One always-empty slot that swallows every stack. */
    public static final IItemHandler ITEMS = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returning EMPTY means the whole stack was accepted with no remainder, so the caller
            // keeps nothing and the stack is gone.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            // A limit of the largest int means any stack size fits in the one slot.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    };

    /** One always-empty tank that swallows every fluid. */
    public static final IFluidHandler FLUIDS = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int tank) {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return true;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Claims the full amount was filled for both SIMULATE and EXECUTE, so the tank never
            // fills.
            return resource.getAmount();
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            // Both drain forms give EMPTY because there is never fluid to give back.
            return FluidStack.EMPTY;
        }
    };

    public DebugTrashcanBlock(Properties properties) {
        super(properties);
    }
}
