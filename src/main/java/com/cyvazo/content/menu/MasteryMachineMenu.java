package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;

/**
 * The panel of a machine that earns Mastery: the mastery tab comes before the orders, and the
 * machine's data holds the {@link MasteryMenuSupport} progression block, which the orders are
 * mirrored in and the passive-node buttons act on.
 *
 * @param <M> the machine's block entity
 */
public abstract class MasteryMachineMenu<M extends BaseMachineBlockEntity & WorkOrderHost & MachineMasteryHost>
        extends TabbedMachineMenu<M> {
    public static final int TAB_MASTERY = 4;
    public static final int TAB_ORDERS = 5;

    /** Where the progression block starts in the machine's data. */
    protected final int progressionStart;

    protected MasteryMachineMenu(MenuType<?> type, int id, Inventory inventory, M machine, ContainerData data,
            int dataCount, MachineTraits machineTraits, Class<? extends Block> block, int refinementConsumableSlot,
            int progressionStart) {
        super(type, id, inventory, machine, data, dataCount, machineTraits, block, refinementConsumableSlot, TAB_ORDERS);
        this.progressionStart = progressionStart;
    }

    /** The mastery tab hides the inventory too. */
    @Override
    protected boolean inventoryShown() {
        return super.inventoryShown() && selectedTab() != TAB_MASTERY;
    }

    @Override
    public int workOrderMasteryLevel() {
        return MasteryMenuSupport.machineLevel(data, progressionStart);
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return MasteryMenuSupport.workOrders(data, progressionStart);
    }

    /** Passive-node buttons; a menu with more buttons checks its own first. */
    @Override
    protected boolean clickMachineButton(Player player, int id) {
        MegaPassiveNode passiveNode = MegaPassiveTree.byButtonId(id);
        return passiveNode != null && (player.level().isClientSide || unlockPassiveNode(passiveNode));
    }

    /** Takes the node on the server; whether it was taken. */
    protected abstract boolean unlockPassiveNode(MegaPassiveNode passiveNode);
}
