/*
 * Game tests for the potential reactor: how its visual state follows installed gear and burning
 * fuel, how a full buffer banks the core, how recycled gear burns and leaves a stripped residue,
 * and how its burn history survives being broken and placed again. Each test places one reactor
 * through reactor, which also fits a chamber. It then fills the process inventory and reads
 * currentVisualState, either after a fixed delay or on each tick until a condition holds. Gear
 * slot 0 holds the chamber, 1 the filter and 2 the lining; process slot 0 is the input.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.PotentialReactorBlockEntity;
import com.cyvazo.content.blockentity.PotentialReactorVisualState;
import com.cyvazo.content.energy.ContainmentLiningMaterial;
import com.cyvazo.content.energy.ReactorChamberMaterial;
import com.cyvazo.content.energy.RecoveryFilterMaterial;
import com.cyvazo.content.recycling.RecyclingData;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class PotentialReactorGameTests {
    private static final BlockPos REACTOR = new BlockPos(2, 1, 2);
    // The corner, so the copy placed beside the original cannot overlap the setup.
    private static final BlockPos REPLACEMENT = new BlockPos(0, 1, 0);

    private PotentialReactorGameTests() {
    }

    /**
     * An unfuelled reactor shows no core; once salvage fuel burns, the installed Chamber,
     * Filter and Lining show by material and the core reacts.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void salvageFuelShowsInstalledGearAndAReactingCore(final GameTestHelper helper) {
        final PotentialReactorBlockEntity reactor = reactor(helper, ReactorChamberMaterial.STEEL);
        reactor.getGearInventory().setStackInSlot(1, new ItemStack(
                ModItems.recoveryFilter(RecoveryFilterMaterial.COPPER).get()));
        reactor.getGearInventory().setStackInSlot(2, new ItemStack(
                ModItems.containmentLining(ContainmentLiningMaterial.BRONZE).get()));

        final PotentialReactorVisualState idle = reactor.currentVisualState();
        MachineTestSupport.check(idle.core() == 0, "An unfuelled reactor should show no core, was " + idle);

        // Fuel goes in only after the idle check; ten ticks later the run must be under way, well
        // inside the 100-tick timeout.
        reactor.getProcessInventory().setStackInSlot(0, new ItemStack(item("broken_circuit"), 4));
        helper.runAfterDelay(10, () -> {
            final PotentialReactorVisualState state = reactor.currentVisualState();
            MachineTestSupport.check(state.chamber().equals("steel")
                            && state.filter().equals("copper")
                            && state.lining().equals("bronze"),
                    "Installed Gear should show by material: " + state);
            // In these tests core 0 means no core, 1 a banked core and 2 a reacting one; burn -1
            // marks salvage fuel, while recycled gear burns with its rarity's ordinal.
            MachineTestSupport.check(state.core() == 2, "Burning fuel should react: " + state);
            MachineTestSupport.check(state.burn() == -1, "Salvage fuel should burn as salvage: " + state);
            MachineTestSupport.check(state.intensity() > 0.0F && state.charge() > 0.0F,
                    "A reacting core should show intensity and charge: " + state);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void fullBufferBanksTheCore(final GameTestHelper helper) {
        final PotentialReactorBlockEntity reactor = reactor(helper, ReactorChamberMaterial.STEEL);
        // No energy is supplied and nothing else is placed beside the reactor, so the buffer can
        // only fill from burning the catalyst.
        reactor.getProcessInventory().setStackInSlot(0, new ItemStack(item("spent_catalyst"), 2));

        // Does nothing until charge reaches 1.0; only then are the banked core and the ACTIVE
        // block property checked, so a buffer that never fills fails by the 400-tick timeout.
        helper.onEachTick(() -> {
            final PotentialReactorVisualState state = reactor.currentVisualState();
            if (state.charge() < 1.0F) {
                return;
            }
            MachineTestSupport.check(state.core() == 1,
                    "A full buffer should bank the core: " + state);
            MachineTestSupport.check(helper.getBlockState(REACTOR).getValue(BaseMachineBlock.ACTIVE),
                    "The paused run should keep the reactor active");
            helper.succeed();
        });
    }

    /**
     * Recycled gear burns in its rarity, and the residue is the stripped item.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void recycledGearBurnsInItsRarityAndFillsTheBin(final GameTestHelper helper) {
        final PotentialReactorBlockEntity reactor = reactor(helper, ReactorChamberMaterial.IRON);
        final ItemStack gear = new ItemStack(ModItems.containmentLining(ContainmentLiningMaterial.COPPER).get());
        // Synthesized rather than rolled: this is the machine's behavior, not the roller's.
        gear.set(ModDataComponents.MACHINE_TRAITS.get(), new MachineTraits(Rarity.RARE, 3, List.of(), List.of()));
        // Guards the premise: if the synthesized traits did not make the gear recyclable, the
        // later checks would not exercise the recycling path.
        MachineTestSupport.check(RecyclingData.hasRecyclableRpgValue(gear), "The test gear should be recyclable");
        reactor.getProcessInventory().setStackInSlot(0, gear);

        // A one-element array rather than a local boolean, because a lambda may only capture
        // effectively final variables; it records that the core was seen reacting, so the end
        // check cannot pass before the run has started.
        final boolean[] sawRareCore = {false};
        helper.onEachTick(() -> {
            final PotentialReactorVisualState state = reactor.currentVisualState();
            // Each reacting tick checks the burn value against RARE.ordinal(), so a mismatch on
            // any tick fails the test.
            if (state.core() == 2) {
                MachineTestSupport.check(state.burn() == Rarity.RARE.ordinal(),
                        "Recycled gear should burn in its rarity: " + state);
                sawRareCore[0] = true;
                return;
            }
            // The run is over once the residue gauge is full.
            if (sawRareCore[0] && !(state.residue() < 1.0F)) {
                // Process slot 1 holds the residue.
                final ItemStack residue = reactor.getProcessInventory().getStackInSlot(1);
                MachineTestSupport.check(RecyclingData.isStripped(residue),
                        "The residue should be the stripped item, was " + residue);
                MachineTestSupport.check(state.core() == 0, "The core should go out after the run: " + state);
                helper.succeed();
            }
        });
    }

    /**
     * Feeding the reactor the same gear again pays less, and the penalty is on the machine,
     * so breaking it and placing it again changes nothing.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void brokenReactorKeepsItsBurnHistory(final GameTestHelper helper) {
        final PotentialReactorBlockEntity reactor = reactor(helper, ReactorChamberMaterial.IRON);
        final ItemStack gear = new ItemStack(ModItems.containmentLining(ContainmentLiningMaterial.COPPER).get());
        gear.set(ModDataComponents.MACHINE_TRAITS.get(), new MachineTraits(Rarity.RARE, 3, List.of(), List.of()));

        // repeatPayoutPercent reports -1 for an empty input and 100 for gear with no earlier
        // burns; both are checked before any tick runs.
        MachineTestSupport.check(reactor.repeatPayoutPercent() == -1, "An empty input should show no payout, was "
                + reactor.repeatPayoutPercent());
        // A fresh copy each time, so the gear template is never itself the stack inside the
        // machine.
        reactor.getProcessInventory().setStackInSlot(0, gear.copy());
        MachineTestSupport.check(reactor.repeatPayoutPercent() == 100, "Unburned gear should pay in full, was "
                + reactor.repeatPayoutPercent());

        helper.onEachTick(() -> {
            final List<String> history = reactor.recentGearIds();
            // recentGearIds stays empty until a burn is recorded; on the first tick it is not, the
            // rest of this block runs once and the test ends.
            if (history.isEmpty()) {
                return;
            }
            // The remembered item comes back and pays less.
            reactor.getProcessInventory().setStackInSlot(0, gear.copy());
            // Example: one earlier burn of the same gear gives inputGearRepeats 1 and a payout of
            // 75 percent, down from 100.
            MachineTestSupport.check(reactor.repeatPayoutPercent() == 75 && reactor.inputGearRepeats() == 1,
                    "One earlier burn should cut the payout to 75%, was " + reactor.repeatPayoutPercent());

            // The broken reactor carries its history onto the copy placed from its drop.
            final ItemStack drop = Block.getDrops(helper.getBlockState(REACTOR), helper.getLevel(),
                            helper.absolutePos(REACTOR), reactor).stream()
                    .filter(stack -> stack.is(ModBlocks.POTENTIAL_REACTOR.get().asItem()))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("The reactor should drop itself"));
            // getDrops is given the block entity so the loot can read its data; the history list
            // must equal the REACTOR_BURN_HISTORY component on the dropped reactor item.
            MachineTestSupport.check(
                    history.equals(drop.get(ModDataComponents.REACTOR_BURN_HISTORY.get())),
                    "The dropped reactor should carry its burn history " + history + ", had "
                            + drop.getComponents());

            final PotentialReactorBlockEntity replacement = MachineTestSupport.place(
                    helper, REPLACEMENT, ModBlocks.POTENTIAL_REACTOR.get(), PotentialReactorBlockEntity.class);
            // Copies the drop's components, burn history included, onto the new reactor before any
            // gear is inserted.
            replacement.applyComponentsFromItemStack(drop);
            replacement.getProcessInventory().setStackInSlot(0, gear.copy());
            MachineTestSupport.check(replacement.recentGearIds().equals(history),
                    "A placed reactor should keep the history, had " + replacement.recentGearIds());
            MachineTestSupport.check(replacement.repeatPayoutPercent() == 75,
                    "The replacement should keep the repeat penalty, was " + replacement.repeatPayoutPercent());

            helper.succeed();
        });
    }

    /**
     * Places a reactor at REACTOR and fits the given chamber material in gear slot 0; filter and
     * lining are left to each test.
     */
    private static PotentialReactorBlockEntity reactor(
            final GameTestHelper helper,
            final ReactorChamberMaterial chamber
    ) {
        final PotentialReactorBlockEntity reactor = MachineTestSupport.place(
                helper, REACTOR, ModBlocks.POTENTIAL_REACTOR.get(), PotentialReactorBlockEntity.class);
        reactor.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.reactorChamber(chamber).get()));
        return reactor;
    }

    private static Item item(final String path) {
        // Looks up an item in the cyvazo namespace. An unknown path gives the registry's default
        // item, not null.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cyvazo", path));
    }
}
