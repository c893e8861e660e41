/*
 * Adds 13 jewel socket slots after a Mastery machine's shared slots and answers the mastery tab's
 * questions from the synced data block that begins at progressionStart. Each XP, level, point,
 * attribute and snapshot getter decodes the current synced values through MasteryMenuSupport when
 * it is called, so it always reflects the latest sync. Node questions go through one
 * PassiveProgressionView, which reads node ownership, level and free points back through this
 * menu's own getters. The jewel slots then show or hide by the selected tab and by how many tree
 * and body sockets the progression and traits currently open.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.content.jewel.JewelSockets;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.progression.PassiveNode;
import com.cyvazo.rpg.progression.PassiveProgressionView;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The panel of a Mastery machine that shows its mastery tree, read from the synced progression
 * block, and the jewels socketed in the tree and the machine's body on tab {@value #TAB_JEWELS}.
 * The 13 jewel sockets follow the drive bays.
 *
 * @param <M> the machine's block entity
 */
public abstract class MasteryTreeMachineMenu<M extends BaseMachineBlockEntity & WorkOrderHost & MachineMasteryHost>
        extends MasteryMachineMenu<M> implements MasteryMenuView<MegaPassiveNode>, JewelMenuView {
    public static final int TAB_JEWELS = 6;

    /**
     * Built once, but holds method references, so node checks see live synced data; only the start
     * node id is fixed at construction.
     */
    private final PassiveProgressionView passiveProgressionView;

    protected MasteryTreeMachineMenu(MenuType<?> type, int id, Inventory inventory, M machine, ContainerData data,
            int dataCount, MachineTraits machineTraits, Class<? extends Block> block, int refinementConsumableSlot,
            int progressionStart) {
        super(type, id, inventory, machine, data, dataCount, machineTraits, block, refinementConsumableSlot,
                progressionStart);
        this.passiveProgressionView = MasteryMenuSupport.progressionView(this::hasPassiveNodeIndex,
                this::machineLevel, this::unspentPassivePoints, machine.masteryFamily().startNodeId());
    }

    /** The shared slots, then the 13 jewel sockets. */
    @Override
    protected void addSharedSlots(Inventory inventory) {
        super.addSharedSlots(inventory);
        IItemHandler sockets = inventory.player.level().isClientSide ? JewelSockets.client() : new JewelSockets(machine);
        for (int index = 0; index < 13; index++) {
            // The lambda needs an effectively final copy, because the loop variable changes.
            int socket = index;
            addSlot(new JewelSocketSlot(sockets, socket, () -> jewelsTabSelected() && jewelSlotOpen(socket)));
        }
    }

    @Override
    protected int lastTab() {
        return TAB_JEWELS;
    }

    /** Jewels go to the sockets on the jewels tab, before anything else is placed. */
    @Override
    protected boolean moveFromInventory(ItemStack stack) {
        if (selectedTab() == TAB_JEWELS && JewelSockets.accepts(stack)) {
            // The range is exactly the 13 jewel slots added after the drive bays; a jewel that
            // fits none returns false here rather than falling back to the parent's destinations.
            return moveItemStackTo(stack, driveBaysEnd(), driveBaysEnd() + 13, false);
        }
        return super.moveFromInventory(stack);
    }

    // ---- jewels ----

    @Override
    public ItemStack jewel(int index) {
        // Indices outside 0 to 12 give an empty stack instead of reaching some other slot.
        return index >= 0 && index < 13 ? getSlot(driveBaysEnd() + index).getItem() : ItemStack.EMPTY;
    }

    @Override
    public int jewelTreeCapacity() {
        // Recomputed from a fresh snapshot on each call, so it tracks nodes as they sync in.
        return MegaPassiveTree.allocatedSocketCount(masterySnapshot());
    }

    @Override
    public int jewelBodyCapacity() {
        return JewelSockets.bodySockets(machineTraits());
    }

    @Override
    public boolean jewelsTabSelected() {
        return selectedTab() == TAB_JEWELS;
    }

    @Override
    public boolean hasTreeSockets() {
        return true;
    }

    /** Sockets 0-8 follow the tree's allocated count, 9-12 the body's. */
    private boolean jewelSlotOpen(int index) {
        // For example, with a body capacity of 2, sockets 9 and 10 are open (0 and 1 are below 2)
        // and 11 and 12 stay closed.
        return JewelSocketSlot.isTreeSlot(index) ? index < jewelTreeCapacity() : index - 9 < jewelBodyCapacity();
    }

    // ---- mastery ----

    @Override
    public long machineXp() {
        return MasteryMenuSupport.machineXp(data, progressionStart);
    }

    @Override
    public int machineLevel() {
        return MasteryMenuSupport.machineLevel(data, progressionStart);
    }

    @Override
    public int machineXpInLevel() {
        return MasteryMenuSupport.machineXpInLevel(data, progressionStart);
    }

    @Override
    public int machineXpToNextLevel() {
        return MasteryMenuSupport.machineXpToNextLevel(data, progressionStart);
    }

    @Override
    public float machineXpProgress() {
        return MasteryMenuSupport.machineXpProgress(data, progressionStart);
    }

    @Override
    public int unspentPassivePoints() {
        return MasteryMenuSupport.unspentPassivePoints(data, progressionStart);
    }

    @Override
    public boolean hasPassiveNode(PassiveNode passiveNode) {
        // A null node counts as not held.
        return passiveNode != null && passiveNode.isUnlocked(passiveProgressionView);
    }

    @Override
    public boolean canUnlockPassiveNode(MegaPassiveNode passiveNode) {
        return MegaPassiveTree.TREE.canUnlock(passiveNode, passiveProgressionView);
    }

    @Override
    public boolean hasUnlockedPassiveConnection(PassiveNode passiveNode) {
        // A null node has no lit link.
        return passiveNode != null && passiveNode.parentUnlocked(passiveProgressionView);
    }

    /**
     * Feeds the progression view: whether the synced data marks the node at this index as held.
     */
    private boolean hasPassiveNodeIndex(int index) {
        return MasteryMenuSupport.hasPassiveNodeIndex(data, progressionStart, index);
    }

    @Override
    public MachineMasteryHost masteryHost() {
        // The block entity itself is the host, as the type bound requires.
        return machine;
    }

    @Override
    public double masteryAttribute(MachineStat stat) {
        return MasteryMenuSupport.attribute(data, progressionStart, stat);
    }

    @Override
    public MachineMasteryFamily masteryFamily() {
        return machine.masteryFamily();
    }

    @Override
    public MachineProgressionState masterySnapshot() {
        // A new state is decoded on every call, so callers should not expect the same instance
        // twice.
        return MasteryMenuSupport.snapshot(data, progressionStart, masteryFamily());
    }

    @Override
    public int ascendancyEntryStage() {
        return MasteryMenuSupport.ascendancyEntryStage(data, progressionStart);
    }

    @Override
    public List<MasteryMenuSupport.GrantedStat> ascendancyStats() {
        return MasteryMenuSupport.grantedStats(data, progressionStart);
    }
}
