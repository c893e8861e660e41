/*
 * Game tests that check unique items against the machines meant to take them. The first test
 * places a Copper and a Bronze Component Recycler. It checks that the Copper one refuses the
 * Tempered Pawl as a disassembly head, and that the Bronze one accepts it into its head slot and
 * then runs at Processing Level 4. The second test checks that a Copper Crusher accepts the salt
 * Zinc anode as a battery cell. unique builds a one-item stack from a mod id.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.rpg.MachineStat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Uniques checked against the machines that take them. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BacklogUniqueGameTests {
    /**
     * The recycler under test and the crusher stand here.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private BacklogUniqueGameTests() {}

    /** Tempered Pawl: refused by a Copper Recycler, runs a Bronze one at Processing Level 4. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void temperedPawlReachesStageFourInBronzeRecycler(GameTestHelper helper) {
        // Copper refuses outright: the Pawl is Stage 3.
        ComponentRecyclerBlockEntity copper = MachineTestSupport.place(helper,
                MACHINE.east(2), ModBlocks.componentRecycler(ComponentRecyclerChassis.COPPER).get(),
                ComponentRecyclerBlockEntity.class);
        // The Copper recycler stands two blocks east, at (4, 1, 2), clear of the Bronze one at
        // MACHINE.
        MachineTestSupport.check(!copper.isDisassemblyHead(unique("trial_vault_tempered_pawl")),
                "A Stage 2 Recycler should refuse the Stage 3 Pawl");

        // Bronze takes it, and the Pawl RUNS it.
        ComponentRecyclerBlockEntity recycler = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.componentRecycler(ComponentRecyclerChassis.BRONZE).get(),
                ComponentRecyclerBlockEntity.class);
        // Slot 1 of the gear inventory is the head slot.
        ItemStack rest = recycler.getGearInventory().insertItem(
                1, unique("trial_vault_tempered_pawl"), false);
        // insertItem with simulate false really inserts and returns what did not fit, so an empty
        // remainder means the whole Pawl was taken.
        MachineTestSupport.check(rest.isEmpty(),
                "A Bronze Recycler should take the Pawl in its head slot");
        // Read after the Pawl is in place, so the level includes its effect.
        int level = recycler.effectiveStats().intValue(MachineStat.PROCESSING_LEVEL);
        MachineTestSupport.check(level == 4,
                "The Pawl should run the Recycler at Processing Level 4, was " + level);
        // Nothing waits on ticks, so the test succeeds at once within its 20-tick timeout.
        helper.succeed();
    }

    /** Shipwreck salt-water Zinc anode: a Copper Crusher takes it as a battery cell. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void saltZincAnodeFitsCopperCrusher(GameTestHelper helper) {
        CrusherBlockEntity crusher = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(),
                CrusherBlockEntity.class);
        MachineTestSupport.check(crusher.canInstallBatteryCell(unique("shipwreck_salt_zinc_anode")),
                "A Copper Crusher should take the Anode");
        helper.succeed();
    }

    /**
     * Each call builds a fresh stack of one item from the cyvazo namespace.
     */
    private static ItemStack unique(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id(id)));
    }
}
