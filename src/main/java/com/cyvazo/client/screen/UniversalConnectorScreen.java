package com.cyvazo.client.screen;

import com.cyvazo.content.cable.UniversalConnector;
import com.cyvazo.content.menu.UniversalConnectorMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * A Universal Connector: the shared screen with each module row's settings beside its slot, its
 * mode, its channel down and up, and the face it attaches as (by initial), each a menu button.
 */
public class UniversalConnectorScreen extends MachineScreen<UniversalConnectorMenu> {
    public UniversalConnectorScreen(UniversalConnectorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, rowButtons(menu));
    }

    private static Button[] rowButtons(UniversalConnectorMenu menu) {
        List<Button> buttons = new ArrayList<>();
        for (int kind = UniversalConnectorMenu.KIND_ENERGY; kind <= UniversalConnectorMenu.KIND_FLUID; kind++) {
            for (int row = 0; row < UniversalConnector.ROWS; row++) {
                int k = kind;
                int r = row;
                // Level with the row's module slot, the face past the item rows' ghost filters at x 134.
                int y = 22 + row * 18 + kind * 60;
                buttons.add(new Button(() -> Component.literal(menu.mode(k, r).getSerializedName()),
                        () -> id(k, r, UniversalConnectorMenu.ACTION_TOGGLE_MODE), 46, y));
                buttons.add(new Button(() -> Component.literal("-"),
                        () -> id(k, r, UniversalConnectorMenu.ACTION_CHANNEL_DOWN), 92, y));
                buttons.add(new Button(() -> Component.literal(menu.channel(k, r) + "+"),
                        () -> id(k, r, UniversalConnectorMenu.ACTION_CHANNEL_UP), 108, y));
                buttons.add(new Button(() -> Component.literal(
                        menu.attachAs(k, r).getSerializedName().substring(0, 1).toUpperCase(Locale.ROOT)),
                        () -> id(k, r, UniversalConnectorMenu.ACTION_CYCLE_ATTACH_AS), 154, y));
            }
        }
        return buttons.toArray(Button[]::new);
    }

    private static int id(int kind, int row, int action) {
        return UniversalConnectorMenu.buttonId(kind, row, action);
    }
}
