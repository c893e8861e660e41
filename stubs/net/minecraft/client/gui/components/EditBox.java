// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (the game client is not available here).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. It keeps its text, bounds, visibility and focus, and types, deletes and
 * clicks like the game's; it draws nothing.
 */
public class EditBox implements GuiEventListener {
    /** GLFW's backspace key code. */
    private static final int KEY_BACKSPACE = 259;

    private int x;
    private int y;
    private final int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private boolean visible = true;
    private boolean focused;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String getValue() {
        return value;
    }

    /** Longer text is cut to the maximum length; the responder hears every change. */
    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!next.equals(value)) {
            value = next;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /** A click inside a visible box focuses it; a click outside drops the focus. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        setFocused(inside);
        return inside;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!visible || !focused) {
            return false;
        }
        if (key == KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!visible || !focused || Character.isISOControl(character)) {
            return false;
        }
        setValue(value + character);
        return true;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
