package com.cyvazo.content.menu;

import com.cyvazo.content.block.PotentialReactorBlock;
import com.cyvazo.content.blockentity.PotentialReactorBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Potential Reactor's panel: the fuel and residue slots, the chamber, recovery filter and
 * containment lining gear slots, the player inventory, and the synced buffer, burn progress and
 * the input's repeat payout. Slot order is process 0..1, gear 2..4, player inventory 5..31,
 * hotbar 32..40.
 */
public class PotentialReactorMenu extends AbstractContainerMenu {
    private static final int GEAR_START = 2;
    private static final int PLAYER_START = 5;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final ContainerLevelAccess access;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public PotentialReactorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(PotentialReactorBlockEntity.DATA_COUNT));
    }

    public PotentialReactorMenu(int id, Inventory inventory, PotentialReactorBlockEntity reactor, ContainerData data) {
        super(ModMenus.POTENTIAL_REACTOR.get(), id);
        checkContainerDataCount(data, PotentialReactorBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(reactor.getLevel(), reactor.getBlockPos());
        this.data = data;
        for (int slot = 0; slot < reactor.getProcessInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(reactor.getProcessInventory(), slot, 44 + slot * 18, 36));
        }
        for (int slot = 0; slot < reactor.getGearInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(reactor.getGearInventory(), slot, 98 + slot * 18, 36));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public int energy() {
        return data.get(PotentialReactorBlockEntity.DATA_ENERGY);
    }

    /** FE the running burn has delivered. */
    public int progress() {
        return data.get(PotentialReactorBlockEntity.DATA_PROGRESS);
    }

    /** FE the running burn holds in all. */
    public int progressMax() {
        return data.get(PotentialReactorBlockEntity.DATA_PROGRESS_MAX);
    }

    /** The share the input would pay, in percent; -1 with no input. */
    public int payoutPercent() {
        return data.get(PotentialReactorBlockEntity.DATA_PAYOUT);
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof PotentialReactorBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /**
     * Player stacks go to the gear first, so rolled gear is fitted rather than burnt, then to the
     * fuel slot; reactor stacks go to the player.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < PLAYER_START
                ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)
                : moveItemStackTo(stack, GEAR_START, PLAYER_START, false) || moveItemStackTo(stack, 0, GEAR_START, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    private static PotentialReactorBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof PotentialReactorBlockEntity reactor) {
            return reactor;
        }
        throw new IllegalStateException("Expected a Potential Reactor at " + pos);
    }
}
