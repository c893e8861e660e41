package com.cyvazo.content.item;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Which modifier keys are held, safe to ask on any side: tooltips are built on the server too (for
 * item links), where no key is ever held and the client classes are never touched.
 */
public final class TooltipKeyState {
    private TooltipKeyState() {
    }

    public static boolean hasShiftDown() {
        return FMLEnvironment.dist == Dist.CLIENT && Client.shift();
    }

    public static boolean hasAltDown() {
        return FMLEnvironment.dist == Dist.CLIENT && Client.alt();
    }

    // Holds the client-only class references.
    private static final class Client {
        private static boolean shift() {
            return Screen.hasShiftDown();
        }

        private static boolean alt() {
            return Screen.hasAltDown();
        }
    }
}
