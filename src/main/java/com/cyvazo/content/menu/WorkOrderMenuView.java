package com.cyvazo.content.menu;

import com.cyvazo.rpg.workorder.WorkOrderHost;

import net.minecraft.world.item.ItemStack;

/**
 * Everything a machine screen needs in order to show the work-order panel and act on it.
 */
public interface WorkOrderMenuView {
    /** The host whose orders this menu mirrors. */
    WorkOrderHost workOrderHost();

    /** The work-order family of this machine. */
    String workOrderFamily();

    /** The stage the orders of this family are advanced against. */
    int workOrderStage();

    /** That family's mastery level. */
    int workOrderMasteryLevel();

    /** The synced mirror the panel draws from. */
    WorkOrderMenuSupport.View workOrderView();

    /** Whether the panel may be open at this menu's machine. */
    boolean workOrdersShown();

    /** The chip in {@code slot}. */
    ItemStack workOrderChip(int slot);
}
