/*
 * Looks up the unique-stat context for the container screen currently open on the client. current
 * takes the open screen's menu and maps it to a stat reader by class. It returns null when no
 * container screen is open or when the menu has no reader. The ascendancy comes from the mastery
 * snapshot only for menus that are mastery views, and is null for all other menus.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.item.UniqueTooltip;
import com.cyvazo.content.menu.AffixSorterMenu;
import com.cyvazo.content.menu.AlloyFurnaceMenu;
import com.cyvazo.content.menu.BatteryChassisMenu;
import com.cyvazo.content.menu.BioGeneratorMenu;
import com.cyvazo.content.menu.CavitationGeneratorMenu;
import com.cyvazo.content.menu.CompressorTankMenu;
import com.cyvazo.content.menu.CorrosionCellMenu;
import com.cyvazo.content.menu.CrusherMenu;
import com.cyvazo.content.menu.ForestryCartMenu;
import com.cyvazo.content.menu.FurnaceMenu;
import com.cyvazo.content.menu.GasChemistryMenu;
import com.cyvazo.content.menu.IdentifierMenu;
import com.cyvazo.content.menu.MasteryMenuView;
import com.cyvazo.content.menu.MelterMenu;
import com.cyvazo.content.menu.MetalPressMenu;
import com.cyvazo.content.menu.MinersCompanionMenu;
import com.cyvazo.content.menu.ResonanceCalibratorMenu;
import com.cyvazo.content.menu.SolidFuelBurnerMenu;
import com.cyvazo.rpg.unique.UniqueStatReaders;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class UniqueHostReaders {
    private UniqueHostReaders() {}

    /**
     * The open screen is read at call time, so the result always follows whichever screen is open
     * at that moment. No host is ever built with a null reader.
     */
    public static UniqueTooltip.OpenHost current() {
        if (Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen) {
            UniqueStatReaders.Reader reader = reader(screen.getMenu());
            if (reader == null) return null;
            // A menu with a reader that is not a mastery view still yields a host, with a null
            // ascendancy.
            String ascendancy = screen.getMenu() instanceof MasteryMenuView<?> menu
                    ? menu.masterySnapshot().ascendancy() : null;
            return new UniqueTooltip.OpenHost(reader, ascendancy);
        }
        return null;
    }

    /**
     * The checks use instanceof, so a subclass of a listed menu maps to that menu's reader. The
     * first match in this order wins.
     */
    private static UniqueStatReaders.Reader reader(AbstractContainerMenu menu) {
        if (menu instanceof CrusherMenu) return UniqueStatReaders.Reader.CRUSHER;
        if (menu instanceof FurnaceMenu) return UniqueStatReaders.Reader.FURNACE;
        if (menu instanceof AlloyFurnaceMenu) return UniqueStatReaders.Reader.ALLOY_FURNACE;
        if (menu instanceof MetalPressMenu) return UniqueStatReaders.Reader.METAL_PRESS;
        if (menu instanceof MelterMenu) return UniqueStatReaders.Reader.MELTER;
        if (menu instanceof IdentifierMenu) return UniqueStatReaders.Reader.IDENTIFIER;
        if (menu instanceof AffixSorterMenu) return UniqueStatReaders.Reader.AFFIX_SORTER;
        if (menu instanceof SolidFuelBurnerMenu) return UniqueStatReaders.Reader.SOLID_FUEL_BURNER;
        if (menu instanceof CavitationGeneratorMenu) return UniqueStatReaders.Reader.CAVITATION_GENERATOR;
        if (menu instanceof GasChemistryMenu) return UniqueStatReaders.Reader.GAS_CHEMISTRY;
        if (menu instanceof CompressorTankMenu) return UniqueStatReaders.Reader.COMPRESSOR_TANK;
        if (menu instanceof CorrosionCellMenu) return UniqueStatReaders.Reader.CORROSION_CELL;
        if (menu instanceof ForestryCartMenu) return UniqueStatReaders.Reader.FORESTRY_CART;
        if (menu instanceof ResonanceCalibratorMenu) return UniqueStatReaders.Reader.RESONANCE_CALIBRATOR;
        if (menu instanceof BatteryChassisMenu) return UniqueStatReaders.Reader.BATTERY_CHASSIS;
        if (menu instanceof MinersCompanionMenu) return UniqueStatReaders.Reader.MINERS_COMPANION;
        if (menu instanceof BioGeneratorMenu) return UniqueStatReaders.Reader.BIO_GENERATOR;
        // An unlisted menu gives null here, which makes current return null.
        return null;
    }
}
