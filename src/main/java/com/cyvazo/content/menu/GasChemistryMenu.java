package com.cyvazo.content.menu;

import com.cyvazo.content.block.GasChemistryBlock;
import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.energy.CombustionMixture;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineTraits;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The panel of a gas-chemistry machine: the hopper slot, the four gear slots, the player inventory,
 * and the synced progress, energy, tanks and mixture. Slot order is hopper 0, gear 1..4, player
 * inventory 5..31, hotbar 32..40. Buttons 0 and 1 lean and enrich the combustor's mixture by one
 * step. Shift-clicks move Coal Dust and parts to the machine, anything in the machine back to the
 * player.
 */
public class GasChemistryMenu extends MachinePanelMenu {
    public static final int BUTTON_LEANER = 0;
    public static final int BUTTON_RICHER = 1;
    private static final int MIXTURE_STEP = 5;

    private final GasChemistryBlockEntity machine;
    /** The traits the panel names the machine by; the client gets them from the server. */
    private final MachineTraits traits;

    /** Client side: the buffer holds the block position and the machine's traits. */
    public GasChemistryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, GasChemistryBlockEntity.class, "a gas-chemistry machine"),
                new SimpleContainerData(GasChemistryBlockEntity.DATA_COUNT), MachineTraits.STREAM_CODEC.decode(buffer));
    }

    public GasChemistryMenu(int id, Inventory inventory, GasChemistryBlockEntity machine, ContainerData data) {
        this(id, inventory, machine, data, machine.machineTraits());
    }

    private GasChemistryMenu(int id, Inventory inventory, GasChemistryBlockEntity machine, ContainerData data,
            MachineTraits traits) {
        super(ModMenus.GAS_CHEMISTRY.get(), id, data, GasChemistryBlockEntity.DATA_COUNT,
                nearBlock(machine, GasChemistryBlock.class));
        this.traits = traits;
        this.machine = machine;
        addSlot(new MachineSlot(machine.getProcessInventory(), 0, 44, 36));
        addMachineSlotRow(machine.getGearInventory(), 80, 36);
        addPlayerInventory(inventory, 8, 84);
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
}
