/*
 * Builds the charging screen menu for a dormant machine whose DormantCore lives in either a block
 * entity or a derelict cart. On the server, the caller supplies the core, its ContainerData and a
 * validity check. On the client, the buffer constructor looks up the same core locally and uses an
 * empty handler if the target is missing. Battery cell slots come first, followed by the main
 * inventory and the hotbar, and the accessors decode the int data into charge, phase, family and
 * related values.
 */
package com.cyvazo.content.menu;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.dormant.DormantCore;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.entity.DerelictCartEntity;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.progression.MachineMasteryFamily;

import java.util.function.Predicate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class DormantMachineMenu extends AbstractContainerMenu {
    public static final int CELL_X = 13;
    public static final int CELL_Y = 35;
    public static final int CELL_SPACING = 19;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 114;
    public static final int HOTBAR_Y = 172;
    /**
     * These match the slot indices only while DormantCore.CELL_SLOTS is 9, because the player
     * slots are added right after the cells; the end index is exclusive for moveItemStackTo.
     */
    private static final int PLAYER_START = 9;
    private static final int PLAYER_END = 45;
    private final Predicate<Player> valid;
    private final ContainerData data;
    private final IItemHandler cells;

    public DormantMachineMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // Client constructor: the data starts as zeros in a local SimpleContainerData, and the
        // menu always reports itself valid here.
        this(containerId, inventory, clientCore(inventory, extraData), new SimpleContainerData(DormantCore.DATA_COUNT), player -> true);
    }

    public DormantMachineMenu(
            int containerId, Inventory inventory, DormantCore core, ContainerData data, Predicate<Player> valid) {
        super(ModMenus.DORMANT_MACHINE.get(), containerId);
        // Throws if the data has fewer entries than DormantCore.DATA_COUNT, since every accessor
        // reads by those indices.
        checkContainerDataCount(data, DormantCore.DATA_COUNT);
        this.valid = valid;
        this.data = data;
        // A null core still gets a blank handler, so the client has the same slot count and
        // indices as the server.
        this.cells = core == null ? new ItemStackHandler(DormantCore.CELL_SLOTS) : core.cells();
        for (int cell = 0; cell < DormantCore.CELL_SLOTS; cell++) {
            // Cells form a grid three wide and accept only battery cells; cell 4, for example,
            // sits at column 1, row 1, which gives x = 13 + 19 = 32 and y = 35 + 19 = 54.
            addSlot(new MachineSlot(this.cells, cell, CELL_X + cell % 3 * CELL_SPACING, CELL_Y + cell / 3 * CELL_SPACING)
                    .accepting(BatteryCellItem::isBatteryCell));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the three main rows; indices 0 to 8, the hotbar,
                // are added next.
                addSlot(new Slot(
                        inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, HOTBAR_Y));
        }
        addDataSlots(data);
    }

    /**
     * Read as unsigned, so an int of -1 means 4294967295 FE rather than a negative charge.
     */
    public long charge() { return Integer.toUnsignedLong(data.get(DormantCore.DATA_CHARGE)); }

    public long wakeFe() { return Integer.toUnsignedLong(data.get(DormantCore.DATA_WAKE_FE)); }

    public float chargeFraction() {
        long target = wakeFe();
        // Returns 0 when there is no wake target, avoiding division by zero, and caps at 1; a
        // charge of 500 against 2000 gives 0.25.
        return target <= 0L ? 0f : Math.min(1f, charge() / (float) target);
    }

    public int lastInput() { return data.get(DormantCore.DATA_LAST_INPUT); }

    public int wakeInput() { return data.get(DormantCore.DATA_WAKE_INPUT); }

    public DormantPhase phase() {
        int ordinal = data.get(DormantCore.DATA_PHASE);
        DormantPhase[] phases = DormantPhase.values();
        // Out-of-range ordinals clamp to the first or last phase instead of throwing.
        return phases[Math.clamp(ordinal, 0, phases.length - 1)];
    }

    public int soulLevel() { return data.get(DormantCore.DATA_LEVEL); }

    public int releaseStage() { return data.get(DormantCore.DATA_RELEASE_STAGE); }

    public MachineMasteryFamily family() {
        int ordinal = data.get(DormantCore.DATA_FAMILY);
        // Unlike phase, an invalid ordinal such as -1 yields null, so callers must handle a
        // missing family.
        return ordinal < 0 || ordinal >= MachineMasteryFamily.values().length ? null
                : MachineMasteryFamily.values()[ordinal];
    }

    public CyvaZoConfig.DormantFailedAbsorb failedAbsorb() {
        int ordinal = data.get(DormantCore.DATA_FAILED_ABSORB);
        CyvaZoConfig.DormantFailedAbsorb[] values = CyvaZoConfig.DormantFailedAbsorb.values();
        return values[Math.clamp(ordinal, 0, values.length - 1)];
    }

    /**
     * Sums the max output of cells that still hold energy; two charged 100 FE cells plus one
     * drained cell give 200.
     */
    public int cellOutput() {
        int output = 0;
        for (int cell = 0; cell < DormantCore.CELL_SLOTS; cell++) {
            ItemStack stack = cells.getStackInSlot(cell);
            if (BatteryCellItem.isBatteryCell(stack) && BatteryCellItem.energyStored(stack) > 0) {
                output += BatteryCellItem.maxOutput(stack);
            }
        }
        return output;
    }

    @Override
    public boolean stillValid(Player player) {
        return valid.test(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Cell slots empty into the player slots, filling from the hotbar end; player slots send
        // only battery cells into the cells, and anything else stays put.
        if (index < DormantCore.CELL_SLOTS) {
            if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (BatteryCellItem.isBatteryCell(stack)) {
            if (!moveItemStackTo(stack, 0, DormantCore.CELL_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, and returning EMPTY ends the repeated
        // shift-click transfer.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    public static Component siteName(ResourceLocation site) {
        // A site cyvazo:old_lab gives the key cyvazo.dormant_site.cyvazo.old_lab.
        return Component.translatable(
                "cyvazo.dormant_site." + site.getNamespace() + "." + site.getPath());
    }

    private static DormantCore clientCore(Inventory inventory, RegistryFriendlyByteBuf buffer) {
        Level level = inventory.player.level();
        // The buffer must begin with a boolean: true means a cart entity id follows, false means a
        // block position does; a wrong type at that target yields null.
        if (buffer.readBoolean()) {
            return level.getEntity(buffer.readVarInt()) instanceof DerelictCartEntity cart ? cart.core() : null;
        }
        return level.getBlockEntity(buffer.readBlockPos()) instanceof DormantMachineBlockEntity machine
                ? machine.core()
                : null;
    }
}
