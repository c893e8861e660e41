// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ScreenEvent (the loader is not available here).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Input on an open screen, posted on the game bus before the screen handles it. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A mouse button pressed over the screen; the stand-in keeps only which button. */
    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final int button;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen);
            this.button = button;
        }

        /** The GLFW mouse button, e.g. {@code GLFW_MOUSE_BUTTON_LEFT}. */
        public int getButton() {
            return button;
        }

        /** Before the screen sees the click; cancelling keeps it from the screen. */
        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }
}
