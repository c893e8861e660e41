package com.cyvazo.content.menu;

import com.cyvazo.content.block.CavitationGeneratorBlock;
import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.energy.CavitationRotorDynamics;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Cavitation Generator's panel: the rotor, nozzle and heat-core gear slots, the player
 * inventory, and the synced buffer, throttle, rotor speed, strain and cycle. A menu button whose id
 * is a throttle percentage (40..100) sets the throttle. Slot order is gear 0..2, player inventory
 * 3..29, hotbar 30..38. Shift-clicks move gear to the generator, anything in the generator back to
 * the player.
 */
public class CavitationGeneratorMenu extends MachinePanelMenu {
    private final CavitationGeneratorBlockEntity generator;

    /** Client side: the buffer holds the block position. */
    public CavitationGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, CavitationGeneratorBlockEntity.class,
                "a Cavitation Generator"), new SimpleContainerData(CavitationGeneratorBlockEntity.DATA_COUNT));
    }

    public CavitationGeneratorMenu(int id, Inventory inventory, CavitationGeneratorBlockEntity generator, ContainerData data) {
        super(ModMenus.CAVITATION_GENERATOR.get(), id, data, CavitationGeneratorBlockEntity.DATA_COUNT,
                nearBlock(generator, CavitationGeneratorBlock.class));
        this.generator = generator;
        addMachineSlotRow(generator.getGearInventory(), 62, 36);
        addPlayerInventory(inventory, 8, 84);
    }

    public int energy() {
        return data.get(CavitationGeneratorBlockEntity.DATA_ENERGY);
    }

    public int throttle() {
        return data.get(CavitationGeneratorBlockEntity.DATA_THROTTLE);
    }

    /** Rotor RPM. */
    public int rpm() {
        return data.get(CavitationGeneratorBlockEntity.DATA_RPM);
    }

    /** Heat strain in whole points. */
    public int strain() {
        return data.get(CavitationGeneratorBlockEntity.DATA_STRAIN);
    }

    public int progress() {
        return data.get(CavitationGeneratorBlockEntity.DATA_PROGRESS);
    }

    /** A throttle percentage sets the throttle; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return setByButton(id, CavitationRotorDynamics.MIN_THROTTLE, CavitationRotorDynamics.MAX_THROTTLE,
                generator::setThrottle);
    }
}
