package com.cyvazo.content.menu;

import com.cyvazo.content.block.PotentialReactorBlock;
import com.cyvazo.content.blockentity.PotentialReactorBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * The Potential Reactor's panel: the fuel and residue slots, the chamber, recovery filter and
 * containment lining gear slots, the player inventory, and the synced buffer, burn progress and
 * the input's repeat payout. Slot order is process 0..1, gear 2..4, player inventory 5..31,
 * hotbar 32..40.
 */
public class PotentialReactorMenu extends MachinePanelMenu {
    private static final int GEAR_START = 2;
    private static final int PLAYER_START = 5;
    private static final int PLAYER_END = PLAYER_START + 36;

    /** Client side: the buffer holds the block position. */
    public PotentialReactorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, PotentialReactorBlockEntity.class, "a Potential Reactor"),
                new SimpleContainerData(PotentialReactorBlockEntity.DATA_COUNT));
    }

    public PotentialReactorMenu(int id, Inventory inventory, PotentialReactorBlockEntity reactor, ContainerData data) {
        super(ModMenus.POTENTIAL_REACTOR.get(), id, data, PotentialReactorBlockEntity.DATA_COUNT,
                nearBlock(reactor, PotentialReactorBlock.class));
        addMachineSlotRow(reactor.getProcessInventory(), 44, 36);
        addMachineSlotRow(reactor.getGearInventory(), 98, 36);
        addPlayerInventory(inventory, 8, 84);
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

    /**
     * Player stacks go to the gear first, so rolled gear is fitted rather than burnt, then to the
     * fuel slot; reactor stacks go to the player.
     */
    @Override
    protected boolean moveStack(ItemStack stack, int index) {
        return index < PLAYER_START
                ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)
                : moveItemStackTo(stack, GEAR_START, PLAYER_START, false) || moveItemStackTo(stack, 0, GEAR_START, false);
    }
}
