/*
 * Game test that places one chassis per material and checks the stats each one syncs through its
 * menu against that material's values. It also checks the rating the Process tab shows against the
 * material's transfer rate. It then formats a few stat values and compares the result with the
 * exact text the stats tab displays.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.menu.BatteryChassisMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatDisplay;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Checks the stats synced through the chassis menu for every material, and the text the
 * stats tab shows for some of them.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BatteryChassisStatsGameTests {
    /** Allowed difference between a synced stat and the material's value. */
    private static final double TOLERANCE = 0.005;

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private BatteryChassisStatsGameTests() {
    }

    /** Every tier's synced stats match its material model, including the Process tab rating. */
    @GameTest(template = "gametest_empty")
    public static void statsTabShowsEachTiersBaseStats(GameTestHelper helper) {
        // One mock player's inventory serves every menu.
        Inventory inventory = helper.makeMockPlayer(GameType.SURVIVAL).getInventory();
        // Each material gets its own chassis and menu, so any tier that reports a wrong stat fails
        // with its name in the message.
        BatteryChassisMaterial[] materials = BatteryChassisMaterial.values();
        for (int index = 0; index < materials.length; index++) {
            BatteryChassisMaterial material = materials[index];
            // Chassis go in rows of five along x, moving up one block per row, so index 7 lands at
            // (2, 2, 2) and no two share a position.
            BatteryChassisBlockEntity chassis = MachineTestSupport.place(helper,
                    new BlockPos(index % 5, 1 + index / 5, 2),
                    ModBlocks.batteryChassis(material).get(),
                    BatteryChassisBlockEntity.class);
            BatteryChassisMenu menu = new BatteryChassisMenu(0, inventory,
                    chassis, chassis.getMenuData());
            // The serialized name labels every failure message for this tier.
            String name = material.getSerializedName();

            // Each stat is read back through its data index in the menu and must be within
            // TOLERANCE of the material's value.
            expect(menu, BatteryChassisMenu.cellSlotsDataIndex(),
                    material.slots(), name + " cell slots");
            expect(menu, BatteryChassisMenu.energyTransferDataIndex(),
                    material.transferRate(), name + " energy transfer");
            expect(menu, BatteryChassisMenu.burstTransferDataIndex(),
                    material.burstTransfer(), name + " burst transfer");
            expect(menu, BatteryChassisMenu.burstDurationDataIndex(),
                    material.burstDuration(), name + " burst duration");
            expect(menu, BatteryChassisMenu.efficiencyDataIndex(),
                    material.efficiency(), name + " efficiency");
            expect(menu, BatteryChassisMenu.stabilityDataIndex(),
                    material.stability(), name + " stability");
            expect(menu, BatteryChassisMenu.idleLossDataIndex(),
                    material.idleLossPercentPerMinute(), name + " idle loss");
            expect(menu, BatteryChassisMenu.globalModifierStrengthDataIndex(),
                    material.globalModifierStrength(), name + " modifier strength");

            // The Process tab's transfer rating must match the material's rate.
            check(menu.chassisCeiling() == material.transferRate(),
                    name + " Process tab transfer rating was " + menu.chassisCeiling()
                            + ", expected " + material.transferRate());
        }

        // Formatted stat text as the tab shows it.
        expectText(MachineStat.ENERGY_TRANSFER,
                BatteryChassisMaterial.IRON.transferRate(), "128 FE/t");
        // Large values are formatted with a thousands separator.
        expectText(MachineStat.ENERGY_TRANSFER,
                BatteryChassisMaterial.EXOTIC.transferRate(), "4,096 FE/t");
        // A burst transfer of zero is shown as 0% with no sign, while positive values carry a
        // leading plus.
        expectText(MachineStat.BURST_TRANSFER,
                BatteryChassisMaterial.IRON.burstTransfer(), "0%");
        expectText(MachineStat.BURST_TRANSFER,
                BatteryChassisMaterial.GOLD.burstTransfer(), "+150%");
        expectText(MachineStat.BURST_TRANSFER,
                BatteryChassisMaterial.SPARKSTEEL.burstTransfer(), "+40%");
        helper.succeed();
    }

    /**
     * Reads the stat from the menu's synced data and fails unless it is within TOLERANCE of the
     * expected value.
     */
    private static void expect(
            BatteryChassisMenu menu, int dataIndex, double expected, String what) {
        double shown = menu.statValue(dataIndex);
        check(Math.abs(shown - expected) <= TOLERANCE,
                what + " shown as " + shown + ", expected " + expected);
    }

    /**
     * Formats the value as the stats tab would and requires an exact string match, including
     * separators and signs.
     */
    private static void expectText(MachineStat stat, double value, String expected) {
        String shown = MachineStatDisplay.statValue(stat, value);
        check(shown.equals(expected),
                stat + " " + value + " shown as '" + shown + "', expected '" + expected + "'");
    }
}
