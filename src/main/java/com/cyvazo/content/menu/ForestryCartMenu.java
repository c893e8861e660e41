/*
 * Builds the Forestry Cart's panel, which is tied to an entity rather than a block, so the menu
 * stays valid only while the cart is alive and the player can reach it. One selected-tab field
 * decides which slots are active: cargo on Cargo, shears on Tool, player inventory everywhere
 * except Stats, and drive bays on Orders. Work-order values come from a ContainerData built from
 * the cart, and an extra data slot tells the client whether orders are shown. Shift-clicks and tab
 * buttons both depend on the fixed slot ranges set up here.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.entity.ForestryCartEntity;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.item.PruningShearsItem;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.content.workorder.WorkOrderDiscovery;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The Forestry Cart's panel: cargo, tool, stats and orders. Slot order is cargo 0-8, the shears
 * 9, player inventory 10-36, hotbar 37-45 and drive bays 46-48.
 */
public class ForestryCartMenu extends MachinePanelMenu implements StatBreakdownMenu, WorkOrderMenuView {
    public static final int TAB_CARGO = 0;
    public static final int TAB_TOOL = 1;
    public static final int TAB_STATS = 2;
    public static final int TAB_ORDERS = 3;
    private static final int TOOL_SLOT = ForestryCartEntity.CARGO_SLOTS;
    /**
     * Cargo takes slots 0-8 and the shears slot 9, so the player inventory starts at 10 and the
     * hotbar ends at 46.
     */
    private static final int PLAYER_INVENTORY_START = TOOL_SLOT + 1;
    /** Exclusive end of the hotbar; the three drive bays follow. */
    private static final int HOTBAR_END = PLAYER_INVENTORY_START + 36;

    private final ForestryCartEntity cart;
    private final DataSlot ordersShown;
    /**
     * This is not a synced data slot, so each side keeps its own copy, which changes only through
     * selectTab.
     */
    private int selectedTab = TAB_CARGO;

    /** Client side: the buffer holds the cart's entity id. */
    public ForestryCartMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // The client builds empty data of the same length as the server's, and the data slots fill
        // it in.
        this(id, inventory, cart(inventory, buffer.readVarInt()), new SimpleContainerData(WorkOrderMenuSupport.FIELD_COUNT));
    }

    public ForestryCartMenu(int id, Inventory inventory, ForestryCartEntity cart) {
        this(id, inventory, cart, WorkOrderMenuSupport.data(cart));
    }

    private ForestryCartMenu(int id, Inventory inventory, ForestryCartEntity cart, ContainerData data) {
        // The 4.0 is the extra reach added to the normal interaction check against the cart.
        super(ModMenus.FORESTRY_CART.get(), id, data, WorkOrderMenuSupport.FIELD_COUNT,
                player -> cart.isAlive() && player.canInteractWithEntity(cart, 4.0D));
        this.cart = cart;
        for (int slot = 0; slot < ForestryCartEntity.CARGO_SLOTS; slot++) {
            // Three columns: slot 4 sits in column 1, row 1, at x 62 + 18 = 80 and y 22 + 18 = 40.
            addSlot(new MachineSlot(cart.cargo(), slot, 62 + (slot % 3) * 18, 22 + (slot / 3) * 18,
                    () -> selectedTab == TAB_CARGO));
        }
        addSlot(new MachineSlot(cart.tool(), 0, 80, 40, () -> selectedTab == TAB_TOOL));
        addPlayerInventory(inventory, 39, 116, () -> selectedTab != TAB_STATS);

        // The client gets a bay handler tied to this menu, while the server wraps the cart itself.
        IItemHandler bays = inventory.player.level().isClientSide ? DriveBays.client(this) : new DriveBays(cart);
        for (int bay = 0; bay < 3; bay++) {
            addSlot(new DriveBaySlot(bays, bay, () -> selectedTab == TAB_ORDERS));
        }
        // This data slot carries the shown flag to the client, where workOrdersShown reads it.
        this.ordersShown = addDataSlot(WorkOrderDiscovery.shownSlot(inventory.player, cart));
    }

    /** Any unknown tab falls back to the cargo. */
    public void selectTab(int tab) {
        // For example, 7 or -1 selects Cargo.
        selectedTab = tab >= TAB_CARGO && tab <= TAB_ORDERS ? tab : TAB_CARGO;
    }

    public int selectedTab() {
        return selectedTab;
    }

    @Override
    public WorkOrderHost workOrderHost() {
        return cart;
    }

    @Override
    public boolean workOrdersShown() {
        return ordersShown.get() != 0;
    }

    @Override
    public String workOrderFamily() {
        return cart.workOrderFamily();
    }

    @Override
    public int workOrderStage() {
        return ForestryCartEntity.STAGE;
    }

    @Override
    public int workOrderMasteryLevel() {
        return cart.workOrderMasteryLevel();
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return WorkOrderMenuSupport.view(data, 0);
    }

    @Override
    public ItemStack workOrderChip(int bay) {
        // Bay 0 is menu slot 46 (HOTBAR_END); any bay outside 0-2 answers EMPTY rather than
        // reading past the bays.
        return bay >= 0 && bay < 3 ? getSlot(HOTBAR_END + bay).getItem() : ItemStack.EMPTY;
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return cart.effectiveStats();
    }

    /** Tabs only: 1,000,000 + tab. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The range covers tabs 0-3, the same bounds selectTab accepts.
        if (id >= WorkOrderMenuSupport.BUTTON_SELECT_TAB && id <= WorkOrderMenuSupport.BUTTON_SELECT_TAB + TAB_ORDERS) {
            selectTab(id - WorkOrderMenuSupport.BUTTON_SELECT_TAB);
            return true;
        }
        return false;
    }

    /** Chips go to the bays on the Orders tab, shears to the tool slot, the rest to the cargo. */
    @Override
    protected boolean moveStack(ItemStack stack, int index) {
        // A stack taken from the cargo, the tool slot or a bay goes back into the player inventory
        // and hotbar.
        if (index >= HOTBAR_END || index < PLAYER_INVENTORY_START) {
            return moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, false);
        }
        // Off the Orders tab a chip falls through and is treated like any other item.
        if (selectedTab == TAB_ORDERS && JobChipItem.isWorkOrder(stack)) {
            return moveItemStackTo(stack, HOTBAR_END, HOTBAR_END + 3, false);
        }
        if (stack.getItem() instanceof PruningShearsItem) {
            return moveItemStackTo(stack, TOOL_SLOT, PLAYER_INVENTORY_START, false);
        }
        return moveItemStackTo(stack, 0, TOOL_SLOT, false);
    }

    /** A move that left the count as it was answers nothing; any other tells the slot of the take. */
    @Override
    protected ItemStack moved(Player player, Slot slot, ItemStack stack, ItemStack copy) {
        // An empty return ends the quick-move loop, so a stack that could not move is not tried
        // again.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    private static ForestryCartEntity cart(Inventory inventory, int entityId) {
        if (inventory.player.level().getEntity(entityId) instanceof ForestryCartEntity cart) {
            return cart;
        }
        // Reached when the id is missing on the client or names an entity of another type.
        throw new IllegalStateException("Expected a Forestry Cart with id " + entityId);
    }
}
