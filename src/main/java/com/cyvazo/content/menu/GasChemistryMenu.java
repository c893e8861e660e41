package com.cyvazo.content.menu;

import com.cyvazo.content.block.GasChemistryBlock;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.energy.CombustionMixture;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineTraits;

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
 * The panel of a gas-chemistry machine: the hopper slot, the four gear slots, the player inventory,
 * and the synced progress, energy, tanks and mixture. Slot order is hopper 0, gear 1..4, player
 * inventory 5..31, hotbar 32..40. Buttons 0 and 1 lean and enrich the combustor's mixture by one
 * step.
 */
public class GasChemistryMenu extends AbstractContainerMenu {
    public static final int BUTTON_LEANER = 0;
    public static final int BUTTON_RICHER = 1;
    private static final int MIXTURE_STEP = 5;
    private static final int MACHINE_SLOTS = 5;

    private final GasChemistryBlockEntity machine;
    private final ContainerLevelAccess access;
    private final ContainerData data;
    /** The traits the panel names the machine by; the client gets them from the server. */
    private final MachineTraits traits;

    /** Client side: the buffer holds the block position and the machine's traits. */
    public GasChemistryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(GasChemistryBlockEntity.DATA_COUNT), MachineTraits.STREAM_CODEC.decode(buffer));
    }

    public GasChemistryMenu(int id, Inventory inventory, GasChemistryBlockEntity machine, ContainerData data) {
        this(id, inventory, machine, data, machine.machineTraits());
    }

    private GasChemistryMenu(int id, Inventory inventory, GasChemistryBlockEntity machine, ContainerData data,
            MachineTraits traits) {
        super(ModMenus.GAS_CHEMISTRY.get(), id);
        this.traits = traits;
        checkContainerDataCount(data, GasChemistryBlockEntity.DATA_COUNT);
        this.machine = machine;
        this.access = ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos());
        this.data = data;
        addSlot(new MachineSlot(machine.getProcessInventory(), 0, 44, 36));
        for (int slot = 0; slot < machine.getGearInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(machine.getGearInventory(), slot, 80 + slot * 18, 36));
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

    public GasChemistryBlockEntity machine() {
        return machine;
    }

    public MachineTraits traits() {
        return traits;
    }

    public int progress() {
        return data.get(GasChemistryBlockEntity.DATA_PROGRESS);
    }

    public int processingTicks() {
        return data.get(GasChemistryBlockEntity.DATA_PROCESSING_TICKS);
    }

    public int energy() {
        return data.get(GasChemistryBlockEntity.DATA_ENERGY);
    }

    public int mixture() {
        return data.get(GasChemistryBlockEntity.DATA_MIXTURE);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_LEANER && id != BUTTON_RICHER) {
            return false;
        }
        int step = id == BUTTON_RICHER ? MIXTURE_STEP : -MIXTURE_STEP;
        machine.setMixture(CombustionMixture.clamp(machine.mixture() + step));
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof GasChemistryBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Coal Dust and parts go to the machine, anything in the machine back to the player. */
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

    private static GasChemistryBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof GasChemistryBlockEntity machine) {
            return machine;
        }
        throw new IllegalStateException("Expected a gas-chemistry machine at " + pos);
    }
}
