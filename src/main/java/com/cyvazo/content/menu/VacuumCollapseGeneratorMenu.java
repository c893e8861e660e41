package com.cyvazo.content.menu;

import com.cyvazo.content.block.VacuumCollapseGeneratorBlock;
import com.cyvazo.content.blockentity.VacuumCollapseDynamics;
import com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Vacuum Collapse Generator's panel: catalyst and residue slots, the chamber, nozzle and
 * stabilizer gear slots, the player inventory, and the synced buffer, depth and collapse. Slot
 * order is process 0..1, gear 2..4, player inventory 5..31, hotbar 32..40. Shift-clicks move
 * catalysts and gear to the generator, anything in the generator back to the player.
 *
 * <p>A menu button whose id is a depth percentage ({@link VacuumCollapseDynamics#MIN_DEPTH} to
 * {@link VacuumCollapseDynamics#MAX_DEPTH}, 50..150) sets the depth.
 */
public class VacuumCollapseGeneratorMenu extends MachinePanelMenu {
    private final VacuumCollapseGeneratorBlockEntity generator;

    /** Client side: the buffer holds the block position. */
    public VacuumCollapseGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, VacuumCollapseGeneratorBlockEntity.class,
                "a Vacuum Collapse Generator"), new SimpleContainerData(VacuumCollapseGeneratorBlockEntity.DATA_COUNT));
    }

    public VacuumCollapseGeneratorMenu(int id, Inventory inventory, VacuumCollapseGeneratorBlockEntity generator, ContainerData data) {
        super(ModMenus.VACUUM_COLLAPSE_GENERATOR.get(), id, data, VacuumCollapseGeneratorBlockEntity.DATA_COUNT,
                nearBlock(generator, VacuumCollapseGeneratorBlock.class));
        this.generator = generator;
        addMachineSlotRow(generator.getProcessInventory(), 44, 36);
        addMachineSlotRow(generator.getGearInventory(), 98, 36);
        addPlayerInventory(inventory, 8, 84);
    }

    public int energy() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_ENERGY);
    }

    public int depth() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_DEPTH);
    }

    public int progress() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_PROGRESS);
    }

    public int progressMax() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_PROGRESS_MAX);
    }

    /** A depth percentage sets the depth; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return setByButton(id, VacuumCollapseDynamics.MIN_DEPTH, VacuumCollapseDynamics.MAX_DEPTH, generator::setDepth);
    }
}
