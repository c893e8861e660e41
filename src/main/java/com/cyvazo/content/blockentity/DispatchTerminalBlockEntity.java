package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.DispatchTerminalBlock;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.DispatchTerminalMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkObjectiveCatalog;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.content.workorder.WorkOrderJobs;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderRules;

import java.util.SplittableRandom;
import java.util.random.RandomGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The dispatch terminal's persistent state: six rolled jobs on its board,
 * kept here rather than in the menu so that opening the menu does not reroll
 * the listings.
 */
public class DispatchTerminalBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Board size, used for the handler, the block state count and the container component alike.
     */
    public static final int OFFERS = 6;

    /** The rolled listings. Nothing can be inserted into the board. */
    private final ItemStackHandler offers = new ItemStackHandler(OFFERS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Each slot change is saved and mirrored into the LISTINGS block state.
            setChanged();
            updateNotes();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Refuses insertion through the handler. setStackInSlot does not check validity, which
            // is how rolls and stored components still write the board.
            return false;
        }
    };

    /**
     * Whether the board has rolled its listings. Saved on its own rather than
     * derived from the handler: a board whose offers were all taken is empty
     * too, and must not refill itself.
     */
    private boolean filled;

    public DispatchTerminalBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DISPATCH_TERMINAL.get(), pos, blockState);
    }

    public ItemStackHandler offers() {
        return offers;
    }

    /** Rolled already, possibly with every slot emptied. */
    public boolean filled() {
        return filled;
    }

    /** Rolls the listings if the board has none yet; no-op after that. */
    public boolean ensureFilled() {
        // Rolls at most once. Without a level the seed is 0, so the roll is deterministic. Returns
        // true when the board was already filled.
        return filled || reroll(new SplittableRandom(level == null ? 0 : level.getRandom().nextLong()));
    }

    /** Roll fresh listings; nothing changes unless all of them roll. */
    public boolean reroll(RandomGenerator random) {
        // Offers are collected first, so a failed roll part-way leaves the current listings as
        // they were.
        ItemStack[] rolledOffers = new ItemStack[OFFERS];
        for (int i = 0; i < OFFERS; i++) {
            if (level == null) {
                // Without a level, roll plain orders with no machine traits.
                WorkOrder order = WorkOrderRules.roll(WorkObjectiveCatalog.all(), random);
                if (order == null) {
                    return false;
                }
                rolledOffers[i] = JobChipItem.of(ModItems.JOB_CHIP.get(), order, MachineTraits.EMPTY);
                continue;
            }
            // The index passed as 0 and the terminal position go to every roll unchanged.
            WorkOrderJobs.Job job = WorkOrderJobs.roll(level, worldPosition, 0, random);
            if (job == null) {
                // Never present an incomplete board.
                return false;
            }
            rolledOffers[i] = job.stack();
        }
        for (int i = 0; i < OFFERS; i++) {
            // Each slot write fires onContentsChanged, saving and updating the listing count.
            offers.setStackInSlot(i, rolledOffers[i]);
        }
        // The board counts as filled only after all six slots were written.
        filled = true;
        setChanged();
        return true;
    }

    /** Mirrors the number of non-empty offers into the LISTINGS block state. */
    private void updateNotes() {
        // The block state is only written on the server.
        if (level == null || level.isClientSide) {
            return;
        }
        int listings = 0;
        for (int slot = 0; slot < OFFERS; slot++) {
            listings += offers.getStackInSlot(slot).isEmpty() ? 0 : 1;
        }
        BlockState state = getBlockState();
        // The block is written only when the count differs, to avoid needless updates.
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        if (state.hasProperty(DispatchTerminalBlock.LISTINGS)
                && state.getValue(DispatchTerminalBlock.LISTINGS) != listings) {
            level.setBlock(worldPosition, state.setValue(DispatchTerminalBlock.LISTINGS, listings), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.dispatch_terminal");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Rolls on first open, before the menu reads the slots.
        ensureFilled();
        WorkOrderDiscovery.find(player);
        return new DispatchTerminalMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Offers", offers.serializeNBT(registries));
        tag.putBoolean("Filled", filled);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        offers.deserializeNBT(registries, tag.getCompound("Offers"));
        // A tag without "Filled" loads as unfilled, so the board rolls when next opened.
        filled = tag.getBoolean("Filled");
    }

    /** The board survives block pickup as a container data component. */
    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        ItemContainerContents stored = components.get(DataComponents.CONTAINER);
        // Any stored container, even an all-empty one, marks the board as filled, so a picked-up
        // board never rerolls when placed.
        if (stored != null) {
            NonNullList<ItemStack> items = NonNullList.withSize(OFFERS, ItemStack.EMPTY);
            stored.copyInto(items);
            for (int slot = 0; slot < OFFERS; slot++) {
                offers.setStackInSlot(slot, items.get(slot));
            }
            filled = true;
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only rolled boards write the component, so an unrolled board placed again still rolls
        // fresh.
        if (filled) {
            NonNullList<ItemStack> items = NonNullList.withSize(OFFERS, ItemStack.EMPTY);
            for (int slot = 0; slot < OFFERS; slot++) {
                // Stacks are copied so the component does not share instances with the live
                // handler.
                items.set(slot, offers.getStackInSlot(slot).copy());
            }
            components.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys travel in the container component, so they are stripped from the item's tag
        // to avoid storing the board twice.
        tag.remove("Offers");
        tag.remove("Filled");
    }
}
