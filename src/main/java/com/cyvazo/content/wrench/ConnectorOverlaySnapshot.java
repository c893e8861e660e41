package com.cyvazo.content.wrench;

import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.cable.UniversalConnector;
import com.cyvazo.content.menu.UniversalConnectorAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/**
 * What the wrench overlay shows for one connector: the face it sits on, whether it is mounted on a
 * cable, and each module row with its link status, copied as the connector reports them.
 */
public record ConnectorOverlaySnapshot(Direction face, boolean mounted, LinkStatus energyLinkStatus,
        List<Module> itemModules, List<Module> fluidModules) {

    /** One module row: the module installed (empty for none) and its status. */
    public record Module(int row, ItemStack module, LinkStatus linkStatus) {
    }

    /** Reads a connector; {@code mounted} tells a cable's connector from a standalone plate. */
    public static ConnectorOverlaySnapshot from(UniversalConnectorAccess connector, boolean mounted, Direction face) {
        List<Module> items = new ArrayList<>();
        List<Module> fluids = new ArrayList<>();
        for (int row = 0; row < UniversalConnector.ROWS; row++) {
            items.add(new Module(row, connector.getInventory()
                    .getStackInSlot(UniversalConnectorBlockEntity.itemConnectorSlot(row)).copy(),
                    connector.itemLinkStatus(row)));
            fluids.add(new Module(row, connector.getInventory()
                    .getStackInSlot(UniversalConnectorBlockEntity.fluidConnectorSlot(row)).copy(),
                    connector.fluidLinkStatus(row)));
        }
        return new ConnectorOverlaySnapshot(face, mounted, connector.energyLinkStatus(), List.copyOf(items),
                List.copyOf(fluids));
    }
}
