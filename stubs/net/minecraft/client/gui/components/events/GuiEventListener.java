// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener (the game client is not available here).
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes input; by default it takes none. */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean keyPressed(int key, int scan, int modifiers) {
        return false;
    }

    default boolean charTyped(char character, int modifiers) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
