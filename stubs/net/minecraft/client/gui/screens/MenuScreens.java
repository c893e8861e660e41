// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens (the game client is not available here).
package net.minecraft.client.gui.screens;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen constructor of each menu type, filled through NeoForge's RegisterMenuScreensEvent. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /** Every registered screen constructor by its menu type. */
    public static Map<MenuType<?>, ScreenConstructor<?, ?>> screens() {
        return Collections.unmodifiableMap(SCREENS);
    }

    /** Builds the screen showing a menu, e.g. a screen class's constructor. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
