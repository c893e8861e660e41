package com.cyvazo.content.menu;

import com.cyvazo.content.block.SolidFuelBurnerBlock;
import com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity;
import com.cyvazo.content.energy.SolidFuelBurnerStoke;
import com.cyvazo.content.purge.FluidPurgeSupport;
import com.cyvazo.content.purge.FluidPurgeTarget;
import com.cyvazo.content.registry.ModMenus;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * The Solid Fuel Burner's panel: the two fuel bins, the gear (Heat Core, cell, fuel part), the
 * stoke gauge and the Stats tab's generation multiplier. Slot order is bins 0-1, gear 2-4, player
 * inventory 5-31 and hotbar 32-40.
 *
 * <p>Buttons: an id from {@link SolidFuelBurnerStoke#MIN_STOKE} to {@link SolidFuelBurnerStoke#MAX_STOKE}
 * (25..100) sets the stoke to that percentage; {@link FluidPurgeSupport#buttonId}(0) (9000) empties
 * an installed Fuel Tank.
 */
public class SolidFuelBurnerMenu extends MachinePanelMenu {
    private static final int GEAR_START = SolidFuelBurnerBlockEntity.MAX_BINS;
    private static final int PLAYER_START = GEAR_START + SolidFuelBurnerBlockEntity.GEAR_SLOTS;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final SolidFuelBurnerBlockEntity burner;

    /** Client side: the buffer holds the block position, then the traits. */
    public SolidFuelBurnerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, SolidFuelBurnerBlockEntity.class, "a Solid Fuel Burner"),
                new SimpleContainerData(SolidFuelBurnerBlockEntity.DATA_COUNT));
    }

    public SolidFuelBurnerMenu(int id, Inventory inventory, SolidFuelBurnerBlockEntity burner, ContainerData data) {
        super(ModMenus.SOLID_FUEL_BURNER.get(), id, data, SolidFuelBurnerBlockEntity.DATA_COUNT,
                nearBlock(burner, SolidFuelBurnerBlock.class));
        this.burner = burner;
        for (int bin = 0; bin < SolidFuelBurnerBlockEntity.MAX_BINS; bin++) {
            addSlot(new MachineSlot(burner.getFuelInventory(), bin, 44 + bin * 18, 40, () -> true));
        }
        for (int slot = 0; slot < SolidFuelBurnerBlockEntity.GEAR_SLOTS; slot++) {
            addSlot(new MachineSlot(burner.getGearInventory(), slot, 98 + slot * 18, 40, () -> true));
        }
        addPlayerInventory(inventory, 39, 116);
    }

    /** The tanks a purge button empties (the Fuel Tank, when one is fitted), as the burner syncs them. */
    public List<FluidPurgeTarget> purgeTargets() {
        return burner.fluidPurgeTargets();
    }

    public int stoke() {
        return data.get(SolidFuelBurnerBlockEntity.DATA_STOKE);
    }

    public int runningStoke() {
        return data.get(SolidFuelBurnerBlockEntity.DATA_RUNNING_STOKE);
    }

    /** FE/t at full stoke, multipliers included. */
    public int ratedGeneration() {
        return data.get(SolidFuelBurnerBlockEntity.DATA_RATED_GENERATION);
    }

    /** The global times the Heat Core's stage multiplier, as the Stats tab names it. */
    public double packGenerationMultiplier() {
        return GenerationMenuSupport.packMultiplier(data.get(SolidFuelBurnerBlockEntity.DATA_GENERATION_MULTIPLIER));
    }

    /** A stoke percentage sets the stoke, a purge button empties the Fuel Tank; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return FluidPurgeSupport.handleMenuButton(player, burner, id)
                || setByButton(id, SolidFuelBurnerStoke.MIN_STOKE, SolidFuelBurnerStoke.MAX_STOKE, burner::setStoke);
    }

    /** Player stacks go to the gear first, then the bins; burner stacks go to the player. */
    @Override
    protected boolean moveStack(ItemStack stack, int index) {
        return index < PLAYER_START
                ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)
                : moveItemStackTo(stack, GEAR_START, PLAYER_START, false) || moveItemStackTo(stack, 0, GEAR_START, false);
    }
}
