package com.cyvazo.content.menu;

import com.cyvazo.content.block.BioGeneratorBlock;
import com.cyvazo.content.blockentity.BioGeneratorBlockEntity;
import com.cyvazo.content.energy.BiogasDigestion;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Bio Generator's panel: the fuel slot, the four gear slots, the player inventory, and the
 * synced buffer, gas, feed, retention and tank levels. Slot order is fuel 0, gear 1..4, player
 * inventory 5..31, hotbar 32..40. Shift-clicks move fuel and gear to the machine, anything in the
 * machine back to the player.
 *
 * <p>A menu button whose id is a retention in days ({@link BiogasDigestion#MIN_RETENTION_DAYS} to
 * {@link BiogasDigestion#MAX_RETENTION_DAYS}, 10..40) sets the retention.
 */
public class BioGeneratorMenu extends MachinePanelMenu {
    private final BioGeneratorBlockEntity generator;

    /** Client side: the buffer holds the block position. */
    public BioGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, BioGeneratorBlockEntity.class, "a Bio Generator"),
                new SimpleContainerData(BioGeneratorBlockEntity.DATA_COUNT));
    }

    public BioGeneratorMenu(int id, Inventory inventory, BioGeneratorBlockEntity generator, ContainerData data) {
        super(ModMenus.BIO_GENERATOR.get(), id, data, BioGeneratorBlockEntity.DATA_COUNT,
                nearBlock(generator, BioGeneratorBlock.class));
        this.generator = generator;
        addSlot(new MachineSlot(generator.getFuelInventory(), 0, 44, 36));
        addMachineSlotRow(generator.getGearInventory(), 80, 36);
        addPlayerInventory(inventory, 8, 84);
    }

    public int energy() {
        return data.get(BioGeneratorBlockEntity.DATA_ENERGY);
    }

    public int gas() {
        return data.get(BioGeneratorBlockEntity.DATA_GAS);
    }

    public int retentionDays() {
        return data.get(BioGeneratorBlockEntity.DATA_RETENTION);
    }

    /** The generation multiplier the Stats tab shows. */
    public double generationMultiplier() {
        return GenerationMenuSupport.packMultiplier(data.get(BioGeneratorBlockEntity.DATA_GENERATION));
    }

    /** A retention in days sets the retention; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return setByButton(id, BiogasDigestion.MIN_RETENTION_DAYS, BiogasDigestion.MAX_RETENTION_DAYS,
                generator::setRetentionDays);
    }
}
