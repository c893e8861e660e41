package com.cyvazo.content.menu;

import com.cyvazo.content.cable.CableConnectorMode;
import com.cyvazo.content.wrench.LinkStatus;

import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.items.ItemStackHandler;

/** One Universal Connector, mounted on a cable or standing alone, as menus and tools see it. */
public interface UniversalConnectorAccess {
    /** The module slots: energy, item and fluid connectors, one per row. */
    ItemStackHandler getInventory();

    void setEnergyMode(int row, CableConnectorMode mode);

    void setItemMode(int row, CableConnectorMode mode);

    void setFluidMode(int row, CableConnectorMode mode);

    /** The item rows' filter samples, one ghost stack per row; an empty one passes every item. */
    ItemStackHandler getFilters();

    /** Per-row numbers for the menu; see the index helpers on UniversalConnectorBlockEntity. */
    ContainerData menuData();

    LinkStatus itemLinkStatus(int row);

    /** The worst status over the installed energy rows. */
    LinkStatus energyLinkStatus();

    LinkStatus fluidLinkStatus(int row);
}
