package com.cyvazo.content.menu;

import com.cyvazo.content.block.WoodenComposterBlock;
import com.cyvazo.content.blockentity.WoodenComposterBlockEntity;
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
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Wooden Composter's panel. Menu slots 0-27 are the composter's own slots in order (compost
 * grid 0-23, output 24, water 25, empty buckets 26, catalyst 27), then the player inventory 28-54
 * and the hotbar 55-63, as JEI's recipe transfer expects.
 */
public class WoodenComposterMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOTS = WoodenComposterBlockEntity.SLOT_COUNT;

    private final ContainerLevelAccess access;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public WoodenComposterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(WoodenComposterBlockEntity.DATA_COUNT));
    }

    public WoodenComposterMenu(int id, Inventory inventory, WoodenComposterBlockEntity composter, ContainerData data) {
        super(ModMenus.WOODEN_COMPOSTER.get(), id);
        checkContainerDataCount(data, WoodenComposterBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(composter.getLevel(), composter.getBlockPos());
        this.data = data;
        ItemStackHandler handler = composter.getInventory();
        for (int slot = 0; slot < WoodenComposterBlockEntity.INPUT_SLOTS; slot++) {
            addSlot(new MachineGridSlot(handler, slot, 8 + slot % 6 * 18, 18 + slot / 6 * 18));
        }
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.OUTPUT_SLOT, 152, 45));
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.WATER_SLOT, 125, 18));
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.BUCKET_SLOT, 125, 72));
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.CATALYST_SLOT, 152, 18));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 102 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 160));
        }
        addDataSlots(data);
    }

    public int progress() {
        return data.get(WoodenComposterBlockEntity.DATA_PROGRESS);
    }

    public int progressMax() {
        return data.get(WoodenComposterBlockEntity.DATA_PROGRESS_MAX);
    }

    public int status() {
        return data.get(WoodenComposterBlockEntity.DATA_STATUS);
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof WoodenComposterBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Compost, water and catalysts go to the composter (by each slot's role), its slots back to the player. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < MACHINE_SLOTS
                ? moveItemStackTo(stack, MACHINE_SLOTS, MACHINE_SLOTS + 36, true)
                : moveItemStackTo(stack, 0, MACHINE_SLOTS, false);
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

    private static WoodenComposterBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof WoodenComposterBlockEntity composter) {
            return composter;
        }
        throw new IllegalStateException("Expected a Wooden Composter at " + pos);
    }
}
