/*
 * Game tests for the Phase Array that build a line in a test structure and check how it behaves: a
 * Cradle, then Phase Coils, then one Emitter, all on one axis. Each test places the blocks with
 * line(), places the Cradle with cradle(), and casts that block's entity to
 * PhaseCradleBlockEntity. Some tests then seat Glyphs, feed energy each tick, and load a target
 * part. Timed steps run through runAfterDelay. Final state is checked in succeedWhen, which reruns
 * its block on every tick until a run ends with no failed check, or the test times out. State that
 * must last between ticks, such as whether a pulse was seen or a charge reading, lives in
 * one-element arrays that the lambdas capture.
 */
package com.cyvazo.gametest;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.PhaseCoilBlock;
import com.cyvazo.content.block.PhaseEmitterBlock;
import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.recipe.PhaseArrayRecipe;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierEligibilityProfiles;
import com.cyvazo.rpg.ModifierFlag;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.refinement.PhaseArrayAction;
import com.cyvazo.rpg.refinement.PhaseStrain;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Phase Array, exercised end to end: a line is built out of blocks, formed
 * by the scan, charged and a pulse fired into the part it holds.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class PhaseArrayGameTests {

    /**
     * Private constructor, so the class is never instantiated; the framework finds its static test
     * methods through the annotations.
     */
    private PhaseArrayGameTests() {
    }

    /** Where the Cradle stands; most tests build their line east of it. */
    private static final BlockPos CRADLE = new BlockPos(0, 1, 2);

    /** Ticks a short test may run before it fails. */
    private static final int TIMEOUT = 100;

    /** Three Coils between the Cradle and the Emitter form a line. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void threeCoilLineForms(GameTestHelper helper) {
        // Puts Coils at one, two and three blocks east of CRADLE and the Emitter at four blocks
        // east, which is the position the Emitter checks below read.
        line(helper, Direction.EAST, 3);
        // cradle() places the Cradle block after the line is already built and returns its block
        // entity.
        PhaseCradleBlockEntity cradle = cradle(helper);

        // Formation is not checked on a fixed tick; this block passes on the first tick where
        // every condition holds.
        helper.succeedWhen(() -> {
            MachineTestSupport.check(cradle.isLineFormed(),
                    "A Cradle, three Coils and an Emitter should form, found " + cradle.lineCoilCount() + " Coils");
            MachineTestSupport.check(cradle.lineCoilCount() == 3,
                    "Three Coils should be counted, found " + cradle.lineCoilCount());
            MachineTestSupport.check(cradle.lineAxis() == Direction.EAST,
                    "The line runs east of the Cradle, found " + cradle.lineAxis());
            // ownsMember is given an absolute position, because helper positions are relative to
            // the test structure.
            MachineTestSupport.check(cradle.ownsMember(helper.absolutePos(CRADLE.east(4))),
                    "The Emitter should be a formed member");
            MachineTestSupport.check(
                    helper.getBlockState(CRADLE.east(1)).getValue(PhaseCoilBlock.FORMED),
                    "Coils should light when formed");
            MachineTestSupport.check(
                    helper.getBlockState(CRADLE.east(4)).getValue(PhaseEmitterBlock.FORMED),
                    "The Emitter should light when formed");
        });
    }

    /** With no Glyph seated the line forms but offers no positions; a Tier I Glyph opens them. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void seatedGlyphsOpenPositions(GameTestHelper helper) {
        line(helper, Direction.EAST, 3);
        PhaseCradleBlockEntity cradle = cradle(helper);

        // By tick 5 the line is expected to be formed while no seat holds anything; the Glyph is
        // seated only after that is confirmed.
        helper.runAfterDelay(5L, () -> {
            MachineTestSupport.check(cradle.isLineFormed(), "The line should form with no Glyph seated");
            MachineTestSupport.check(cradle.usableCoils() == 0,
                    "No seated Glyph opens no positions, found " + cradle.usableCoils());
            // A TIER value of 0 is what a Coil at a closed position shows.
            MachineTestSupport.check(
                    helper.getBlockState(CRADLE.east(1)).getValue(PhaseCoilBlock.TIER) == 0,
                    "A closed position shows no tier");
            // A Tier I Glyph goes into seat slot 0; the poll below then waits for all three
            // positions to open.
            seat(cradle, 1);
        });

        helper.succeedWhen(() -> {
            MachineTestSupport.check(cradle.usableCoils() == 3,
                    "A Tier I Glyph opens positions 1 to 3, found " + cradle.usableCoils());
            MachineTestSupport.check(
                    helper.getBlockState(CRADLE.east(1)).getValue(PhaseCoilBlock.TIER) == 1,
                    "An open position shows the tier it runs at");
        });
    }

    /** Two Coils between the Cradle and the Emitter is not a line. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void twoCoilsDoNotForm(GameTestHelper helper) {
        // Only two Coils, with the Emitter right after them at three blocks east, so the run is
        // one Coil short.
        helper.setBlock(CRADLE.east(1), ModBlocks.PHASE_COIL.get());
        helper.setBlock(CRADLE.east(2), ModBlocks.PHASE_COIL.get());
        helper.setBlock(CRADLE.east(3), ModBlocks.PHASE_EMITTER.get());

        // The count of 2 confirms that the scan still saw both Coils even though it refused to
        // form.
        assertNeverForms(helper, cradle(helper), 2);
    }

    /** Not capping the run with an Emitter is not a line. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void missingEmitterDoesNotForm(GameTestHelper helper) {
        line(helper, Direction.EAST, 3);
        // Overwrites the Emitter that line() put at four blocks east, leaving three Coils with
        // nothing at the end.
        helper.setBlock(CRADLE.east(4), Blocks.AIR);

        assertNeverForms(helper, cradle(helper), 3);
    }

    /** The line may also run on another side of the Cradle, here west. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void lineOnAnySideForms(GameTestHelper helper) {
        // The Cradle sits at x = 4, so the four blocks to its west land on x = 3 down to x = 0 and
        // stay inside the structure.
        BlockPos cradle = new BlockPos(4, 1, 2);
        for (int i = 1; i <= 3; i++) {
            helper.setBlock(cradle.west(i), ModBlocks.PHASE_COIL.get());
        }
        helper.setBlock(cradle.west(4), ModBlocks.PHASE_EMITTER.get());
        // The Cradle is placed last, after its members; the block placed is EXOTIC_AFFIX_FORGE,
        // whose entity is cast to the Cradle type on the next line.
        helper.setBlock(cradle, ModBlocks.EXOTIC_AFFIX_FORGE.get());
        PhaseCradleBlockEntity machine = (PhaseCradleBlockEntity) helper.getBlockEntity(cradle);

        helper.succeedWhen(() -> {
            MachineTestSupport.check(machine.isLineFormed(), "A line west of the Cradle should form");
            MachineTestSupport.check(machine.lineAxis() == Direction.WEST,
                    "The axis should point west, found " + machine.lineAxis());
        });
    }

    /** Breaking a Coil unforms the line and lights it down. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void brokenCoilUnforms(GameTestHelper helper) {
        line(helper, Direction.EAST, 3);
        PhaseCradleBlockEntity cradle = cradle(helper);

        // The break waits until the line is confirmed formed, so the poll below sees a real
        // unform, not a line that never formed.
        helper.runAfterDelay(5L, () -> {
            MachineTestSupport.check(cradle.isLineFormed(), "The line should form before a Coil is broken");
            // Removes the middle Coil. The checks that follow read the Coil at one block east and
            // the Emitter, which are both still standing.
            helper.setBlock(CRADLE.east(2), Blocks.AIR);
        });

        helper.succeedWhen(() -> {
            MachineTestSupport.check(!cradle.isLineFormed(), "Breaking a Coil should unform the line");
            MachineTestSupport.check(
                    !helper.getBlockState(CRADLE.east(1)).getValue(PhaseCoilBlock.FORMED),
                    "The other Coils should go dark");
            MachineTestSupport.check(
                    !helper.getBlockState(CRADLE.east(4)).getValue(PhaseEmitterBlock.FORMED),
                    "The Emitter should go dark");
        });
    }

    /**
     * Reforge on a cheap part: build, seat, charge, fire. The part
     * leaves whole, Strained, and still refinable.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT * 6)
    public static void reforgePulseFiresOnce(GameTestHelper helper) {
        line(helper, Direction.EAST, 3);
        PhaseCradleBlockEntity cradle = cradle(helper);

        ItemStack target = new ItemStack(ModItems.PHASE_COIL.get());
        // cheapTraits(0) gives a Normal part with no affixes, the cheapest target for a Reforge.
        RefinementTargets.setTraits(target, cheapTraits(0));

        // Energy is pushed through the top face on every tick for the whole test, so charging
        // never runs short of supply.
        MachineTestSupport.powerEachTick(helper, cradle.getEnergyStorage(Direction.UP));

        // The schedule is: seat at tick 5; load the target, pick the action and start charging at
        // tick 10; confirm the charge is rising at tick 15.
        helper.runAfterDelay(5L, () -> seat(cradle, 1));

        helper.runAfterDelay(10L, () -> {
            MachineTestSupport.check(cradle.usableCoils() == 3,
                    "Three Coils open on a seated Tier I Glyph, found " + cradle.usableCoils());
            cradle.getItems().setStackInSlot(0, target);
            cradle.setAction(PhaseArrayAction.REFORGE);
            // Status 10 is the code this test treats as ready to charge; a status of 12 later on
            // means ready to fire.
            MachineTestSupport.check(cradle.status() == 10,
                    "A Reforge on a fresh target should be ready to charge, status " + cradle.status());
            // Charging is switched on only after the target and action are set and the status
            // confirms they are valid.
            cradle.toggleCharging();
        });

        helper.runAfterDelay(15L, () ->
                MachineTestSupport.check(cradle.charge() > 0, "Supply should charge the line"));

        // An array, because the lambda can only capture effectively final locals while the flag
        // has to change across ticks.
        boolean[] sawPulse = {false};
        helper.succeedWhen(() -> {
            // Fires on the first tick the Cradle reports ready. On that tick the checks further
            // down fail, because the pulse is now running, so polling goes on through the hold
            // sequence.
            if (cradle.status() == 12) {
                // cost() is computed from the current recipe; being ready requires the banked
                // charge to be at least that cost.
                MachineTestSupport.check(cradle.charge() >= cradle.cost(cradle.recipe()),
                        "Ready means the charge covers the cost");
                MachineTestSupport.check(cradle.fire(), "A ready Cradle should fire");
                MachineTestSupport.check(cradle.isPulsing(), "Fire starts the hold sequence");
                MachineTestSupport.check(cradle.outputStack().isEmpty(),
                        "The outcome waits for the sequence to end");
            }

            // This is sampled on every pulsing tick before the checks below fail, so a lit Emitter
            // on any single tick is enough.
            if (cradle.isPulsing()) {
                // The Emitter is lit only while the pulse runs, so look for it on every pulsing tick.
                sawPulse[0] |= helper.getBlockState(CRADLE.east(4)).getValue(BaseMachineBlock.ACTIVE);
            }

            // If the Emitter never showed ACTIVE during the pulse, this check keeps failing until
            // the test times out.
            MachineTestSupport.check(sawPulse[0], "The Emitter should light while the pulse runs");
            MachineTestSupport.check(!cradle.isPulsing(), "The sequence should end");
            MachineTestSupport.check(
                    !helper.getBlockState(CRADLE.east(1)).getValue(BaseMachineBlock.ACTIVE),
                    "Coils go dark after the pulse");

            // The outcome is checked only once pulsing has ended: the output slot holds the part
            // and the target slot has been emptied.
            ItemStack output = cradle.outputStack();
            MachineTestSupport.check(!output.isEmpty(), "The refined item should be in the output");
            MachineTestSupport.check(cradle.targetStack().isEmpty(),
                    "The target slot should be empty after the pulse");
            // At least one Strain is required, and the part must still pass canRefine, so one
            // Reforge does not use up the item.
            MachineTestSupport.check(PhaseStrain.get(output) >= 1,
                    "A pulse adds Strain, found " + PhaseStrain.get(output));
            MachineTestSupport.check(RefinementTargets.canRefine(output),
                    "The output should still be refinable");
        });
    }

    /** An Exotic Affix Forge save moves its items into the Cradle's slots. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void exoticForgeSaveKeepsItsItems(GameTestHelper helper) {
        // No line is built here; the Cradle is needed only for its save and load.
        PhaseCradleBlockEntity cradle = cradle(helper);
        // The registry lookup is needed to serialize the item stacks into NBT and to read them
        // back.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();

        // The legacy block's save layout, written the way it nested things.
        ItemStack target = new ItemStack(ModItems.PHASE_COIL.get());
        RefinementTargets.setTraits(target, cheapTraits(0));

        // Legacy process layout: slot 0 is the target, slot 1 holds four amethyst shards as the
        // catalyst, and slot 2 holds a diamond as the output.
        ItemStackHandler process = new ItemStackHandler(3);
        process.setStackInSlot(0, target.copy());
        process.setStackInSlot(1, new ItemStack(Items.AMETHYST_SHARD, 4));
        process.setStackInSlot(2, new ItemStack(Items.DIAMOND));

        // The legacy gear inventory has one slot, which holds an iron Battery Cell.
        ItemStackHandler gear = new ItemStackHandler(1);
        gear.setStackInSlot(0, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));

        // Starts from a real save so that every other key is present, then removes the current
        // item keys, so items can only come from the two legacy keys.
        CompoundTag legacy = cradle.saveWithFullMetadata(registries);
        legacy.remove("Items");
        legacy.remove("Cells");
        legacy.put("ProcessInventory", process.serializeNBT(registries));
        legacy.put("GearInventory", gear.serializeNBT(registries));

        // On load, the legacy keys have to be mapped into the Cradle's slots; the checks below
        // show where each stack is expected to end up.
        cradle.loadWithComponents(legacy, registries);

        MachineTestSupport.check(ItemStack.matches(cradle.targetStack(), target),
                "The forge's target should move to the Cradle's target slot");
        MachineTestSupport.check(cradle.outputStack().is(Items.DIAMOND),
                "The forge's output should move to the Cradle's output slot");
        MachineTestSupport.check(
                cradle.getCells().getStackInSlot(0).is(ModItems.batteryCell(BatteryCellMaterial.IRON).get()),
                "The forge's Battery Cell should move to the first cell socket");

        // The catalyst has no matching Cradle slot, so it must show up as exactly one held stack
        // with its full count of 4.
        List<ItemStack> held = cradle.heldItems();
        MachineTestSupport.check(held.size() == 1 && held.get(0).is(Items.AMETHYST_SHARD)
                        && held.get(0).getCount() == 4,
                "The catalyst should be held, found " + held);

        // Held items round-trip like every other slot.
        cradle.loadWithComponents(cradle.saveWithFullMetadata(registries), registries);
        // Saving and then loading the same entity again must keep the held list at one entry.
        MachineTestSupport.check(cradle.heldItems().size() == 1, "Held items should survive a save and load");

        // And they drop where the block stood.
        helper.setBlock(CRADLE, Blocks.AIR);
        // Removing the block must drop the held shards as an item entity within 2 blocks of where
        // the Cradle stood.
        helper.assertItemEntityPresent(Items.AMETHYST_SHARD, CRADLE, 2.0);
        helper.succeed();
    }

    /**
     * Attune fires: the part keeps every affix, at every tier, and leaves Strained.
     */
    @GameTest(template = "gametest_line", timeoutTicks = TIMEOUT * 6)
    public static void attunePulseKeepsTiers(GameTestHelper helper) {
        // The same position as CRADLE, written out, on the gametest_line template.
        BlockPos cradle = new BlockPos(0, 1, 2);
        // Four Coils, at one to four blocks east, with the Emitter at five blocks east.
        line(helper, cradle, Direction.EAST, 4);
        PhaseCradleBlockEntity machine = cradle(helper, cradle);

        ItemStack target = new ItemStack(ModItems.PHASE_COIL.get());
        MachineTraits traits = cheapTraits(4);
        RefinementTargets.setTraits(target, traits);
        // A snapshot of id:tier strings taken before the pulse, to compare with the part that
        // comes out.
        List<String> before = affixSummary(traits);

        MachineTestSupport.powerEachTick(helper, machine.getEnergyStorage(Direction.UP));

        // Seats I and II together open four positions.
        helper.runAfterDelay(5L, () -> {
            seat(machine, 1);
            seat(machine, 2);
        });

        helper.runAfterDelay(10L, () -> {
            MachineTestSupport.check(machine.usableCoils() == 4,
                    "Seats I and II open four positions, found " + machine.usableCoils());
            machine.getItems().setStackInSlot(0, target);
            machine.setAction(PhaseArrayAction.ATTUNE);
            MachineTestSupport.check(machine.status() == 10,
                    "Attune on a fresh part should be ready to charge, status " + machine.status());
            machine.toggleCharging();
        });

        helper.succeedWhen(() -> {
            // Fires as soon as the Cradle is ready. The output checks below fail until the pulse
            // finishes, so polling continues.
            if (machine.status() == 12) {
                MachineTestSupport.check(machine.fire(), "A ready Cradle should fire");
            }

            MachineTestSupport.check(!machine.isPulsing(), "The sequence should end");
            ItemStack output = machine.outputStack();
            MachineTestSupport.check(!output.isEmpty(), "The attuned item should be in the output");
            // Exactly one Strain here, unlike the Reforge test, which only requires at least one.
            MachineTestSupport.check(PhaseStrain.get(output) == 1,
                    "One pulse adds one Strain, found " + PhaseStrain.get(output));

            // Every affix still there at its own tier.
            MachineTestSupport.check(
                    affixSummary(RefinementTargets.storedTraits(output)).equals(before),
                    "Attune keeps every affix and its tier");
        });
    }

    /** Breaking a Coil mid-charge holds the charge; it never burns down. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT * 6)
    public static void brokenCoilKeepsCharge(GameTestHelper helper) {
        line(helper, Direction.EAST, 3);
        PhaseCradleBlockEntity cradle = cradle(helper);

        ItemStack target = new ItemStack(ModItems.PHASE_COIL.get());
        RefinementTargets.setTraits(target, cheapTraits(0));

        // Feed the line every tick, so charge is banked before the break.
        MachineTestSupport.powerEachTick(helper, cradle.getEnergyStorage(Direction.UP));

        helper.runAfterDelay(5L, () -> seat(cradle, 1));
        helper.runAfterDelay(10L, () -> {
            cradle.getItems().setStackInSlot(0, target);
            cradle.setAction(PhaseArrayAction.REFORGE);
            cradle.toggleCharging();
        });

        // -1 marks "not read yet" until the tick-20 step stores the real charge.
        long[] kept = {-1L};
        helper.runAfterDelay(20L, () -> {
            MachineTestSupport.check(cradle.charge() > 0, "Supply should have charged the line");
            kept[0] = cradle.charge();
            // The Coil is broken while charging is under way, once a nonzero charge has been
            // recorded.
            helper.setBlock(CRADLE.east(2), Blocks.AIR);
        });

        long[] settled = {-1L};
        helper.succeedWhen(() -> {
            // Every poll before tick 20 fails here, so none of the later checks can pass early.
            MachineTestSupport.check(kept[0] > 0, "The charge is read before the Coil breaks");
            MachineTestSupport.check(!cradle.isLineFormed(), "Breaking a Coil should unform the line");
            MachineTestSupport.check(!cradle.isCharging(), "An unformed line stops charging");
            // The charge may not have dropped below the value recorded before the break.
            MachineTestSupport.check(cradle.charge() >= kept[0],
                    "The charge should be kept, found " + cradle.charge() + " of " + kept[0]);

            // Read the charge once, then compare on a later tick: it must hold still.
            if (settled[0] < 0) {
                // The first tick where everything else passes stores the charge and then fails on
                // purpose, which forces a comparison on a later tick.
                settled[0] = cradle.charge();
                MachineTestSupport.check(false, "Waiting a tick to see the charge hold still");
            }
            // Equal readings on two separate ticks show that the unformed line is neither taking
            // in nor losing energy.
            MachineTestSupport.check(cradle.charge() == settled[0],
                    "An unformed line takes no more FE, found " + cradle.charge() + " after " + settled[0]);
        });
    }

    /** Strain is an item component: set, read back, added to, cleared. */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void strainRoundTrips(GameTestHelper helper) {
        ItemStack stack = new ItemStack(ModItems.PHASE_COIL.get());
        // A stack with no Strain set reads as 0.
        MachineTestSupport.check(PhaseStrain.get(stack) == 0, "A fresh item has no Strain");

        PhaseStrain.set(stack, 3);
        MachineTestSupport.check(PhaseStrain.get(stack) == 3, "Strain reads back");

        // add() adds to the stored value: 3 + 2 reads back as 5.
        PhaseStrain.add(stack, 2);
        MachineTestSupport.check(PhaseStrain.get(stack) == 5, "Strain adds up");

        PhaseStrain.set(stack, 0);
        // Setting the value to 0 has to remove the component entirely, so the stack has no
        // component rather than a stored zero.
        MachineTestSupport.check(!stack.has(ModDataComponents.STRAIN.get()),
                "Strain 0 leaves no component behind");
        helper.succeed();
    }

    /**
     * The operations are data. The default pack loads one recipe per operation,
     * and a recipe with a changed cost parses.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void datapackRetunesOperations(GameTestHelper helper) {
        // Every recipe of the Phase Array type that the loaded data provides.
        List<RecipeHolder<PhaseArrayRecipe>> loaded = helper.getLevel().getRecipeManager()
                .getAllRecipesFor(ModRecipes.PHASE_ARRAY_TYPE.get());

        // The expected count is the number of PhaseArrayAction constants, so adding an action
        // without a recipe breaks this test.
        MachineTestSupport.check(loaded.size() == PhaseArrayAction.values().length,
                "One default recipe per operation, found " + loaded.size());

        // Null when no Resonate recipe loaded; the null check in the condition below turns that
        // into a failed check rather than an exception.
        PhaseArrayRecipe resonate = loaded.stream()
                .map(RecipeHolder::value)
                .filter(recipe -> recipe.action() == PhaseArrayAction.RESONATE)
                .findFirst()
                .orElse(null);
        MachineTestSupport.check(resonate != null && resonate.baseFe() == 2_000_000L
                        && resonate.refinementPotentialCost() == 2,
                "Resonate loads with 2 MFE and 2 RP");

        // The shape a data file overriding the default would arrive in. Every field
        // the file leaves out falls back to its default.
        JsonObject json = new JsonObject();
        json.addProperty("action", "resonate");
        json.addProperty("coils", 5);
        json.addProperty("base_fe", 3_000_000L);
        json.addProperty("refinement_potential_cost", 0);

        // The serializer's map codec is turned into a full codec and run over the JSON; getOrThrow
        // throws if parsing fails, which fails the test.
        PhaseArrayRecipe retuned = ModRecipes.PHASE_ARRAY_SERIALIZER.get().codec().codec()
                .parse(JsonOps.INSTANCE, json)
                .getOrThrow();
        // glyphTier is absent from the JSON, so its value of 0 here comes from the codec's
        // default.
        MachineTestSupport.check(retuned.baseFe() == 3_000_000L && retuned.refinementPotentialCost() == 0
                        && retuned.glyphTier() == 0,
                "A recipe with a changed cost parses, with defaults for what it leaves out");
        helper.succeed();
    }

    /**
     * A selection follows the item, not the slot. An affix picked with the part in
     * the chamber is picked again when an equal part comes back, and an item
     * without that affix comes in unselected.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void selectionSurvivesTheOutputTrip(GameTestHelper helper) {
        PhaseCradleBlockEntity cradle = cradle(helper);

        ItemStack target = new ItemStack(ModItems.PHASE_COIL.get());
        MachineTraits traits = cheapTraits(4);
        // cheapTraits(4) gives two prefixes and two suffixes, so an affix exists at index 2.
        RefinementTargets.setTraits(target, traits);

        ItemStackHandler items = cradle.getItems();
        items.setStackInSlot(0, target.copy());

        // Resonate with an existing affix, picked while the part is seated.
        cradle.setAction(PhaseArrayAction.RESONATE);
        // The selection is made while the part is in chamber slot 0 and points at the affix with
        // index 2.
        cradle.setSelection(RefinementSelection.existingModifier(2));

        // The part goes out and a fresh copy of it comes back.
        items.setStackInSlot(0, ItemStack.EMPTY);
        // Emptying the chamber must clear the selection that is shown.
        MachineTestSupport.check(cradle.selection().kind() == RefinementSelection.Kind.NONE,
                "An empty chamber should show no selection");

        // A fresh copy equal to the original brings back both the selection kind and index 2.
        items.setStackInSlot(0, target.copy());
        MachineTestSupport.check(cradle.selection().kind() == RefinementSelection.Kind.EXISTING_MODIFIER
                        && cradle.selection().affixIndex() == 2,
                "The same affix should be selected again, got " + cradle.selection());

        // A part with a single affix has no third affix to keep selected.
        ItemStack other = new ItemStack(ModItems.PHASE_COIL.get());
        // cheapTraits(1) yields one prefix and no suffix, so index 2 does not exist on this part.
        RefinementTargets.setTraits(other, cheapTraits(1));

        // The chamber is emptied before the new part is inserted, as when a part is taken out and
        // another put in.
        items.setStackInSlot(0, ItemStack.EMPTY);
        items.setStackInSlot(0, other);
        MachineTestSupport.check(cradle.selection().kind() == RefinementSelection.Kind.NONE,
                "An item without the affix should come in unselected, got " + cradle.selection());
        helper.succeed();
    }

    /**
     * Up to {@code affixes} Tier 1 affixes that can roll: prefixes first (one more
     * when odd), then suffixes. Rarity is Normal with none, Rare otherwise.
     */
    private static MachineTraits cheapTraits(int affixes) {
        // A fixed seed makes every call roll the same values for the same count, so test results
        // repeat from run to run.
        RandomSource random = RandomSource.create(1);
        List<MachineModifier> modifiers = new ArrayList<>();

        for (ModifierSlot slot : List.of(ModifierSlot.PREFIX, ModifierSlot.SUFFIX)) {
            // The odd affix goes to the prefix side: 3 affixes gives (3+1)/2 = 2 prefixes and 3/2
            // = 1 suffix; 1 affix gives 1 prefix and 0 suffixes.
            int wanted = slot == ModifierSlot.PREFIX ? (affixes + 1) / 2 : affixes / 2;

            // Keeps only tiered definitions for this slot that carry CAN_ROLL, in profile order,
            // and rolls each at tier 1; if fewer qualify than wanted, fewer are added.
            ModifierEligibilityProfiles.PHASE_COIL.definitions().stream()
                    .filter(definition -> definition.slot() == slot)
                    .filter(ModifierDefinition::isTiered)
                    .filter(definition -> definition.flags().contains(ModifierFlag.CAN_ROLL))
                    .limit(wanted)
                    .forEach(definition -> modifiers.add(definition.roll(1, random)));
        }

        Rarity rarity = affixes == 0 ? Rarity.NORMAL : Rarity.RARE;
        // The modifiers are copied into an immutable list, and the last argument is an empty list.
        return new MachineTraits(rarity, 20, List.copyOf(modifiers), List.of());
    }

    /** Every affix and its tier, in order. */
    private static List<String> affixSummary(MachineTraits traits) {
        // Order is kept, so two summaries match only if the same affixes appear at the same tiers
        // in the same order.
        return traits.modifiers().stream()
                .map(modifier -> modifier.affixId() + ":" + modifier.tier())
                .toList();
    }

    private static void line(GameTestHelper helper, Direction axis, int coils) {
        // Builds the line from the shared CRADLE position.
        line(helper, CRADLE, axis, coils);
    }

    private static void line(GameTestHelper helper, BlockPos cradle, Direction axis, int coils) {
        // With coils = 3 on EAST, Coils land at one to three blocks out and the Emitter at four,
        // always one block past the last Coil.
        for (int i = 1; i <= coils; i++) {
            helper.setBlock(cradle.relative(axis, i), ModBlocks.PHASE_COIL.get());
        }
        helper.setBlock(cradle.relative(axis, coils + 1), ModBlocks.PHASE_EMITTER.get());
    }

    private static PhaseCradleBlockEntity cradle(GameTestHelper helper) {
        // Places the Cradle at the shared CRADLE position.
        return cradle(helper, CRADLE);
    }

    private static PhaseCradleBlockEntity cradle(GameTestHelper helper, BlockPos at) {
        // Setting the block replaces whatever stood there; the cast on the next line throws if the
        // entity placed is not a PhaseCradleBlockEntity.
        helper.setBlock(at, ModBlocks.EXOTIC_AFFIX_FORGE.get());
        return (PhaseCradleBlockEntity) helper.getBlockEntity(at);
    }

    private static void seat(PhaseCradleBlockEntity cradle, int tier) {
        // Seat slots are indexed from zero by tier: tier 1 goes to slot 0 and tier 2 to slot 1.
        cradle.getSeats().setStackInSlot(tier - 1, GlyphItem.of(ModItems.GLYPH.get(), tier));
    }

    /** A line that never completes stays unformed for the whole run. */
    private static void assertNeverForms(GameTestHelper helper, PhaseCradleBlockEntity cradle, int coils) {
        // Checked only once, at tick 90, inside the 100-tick timeout, and the test succeeds
        // directly without polling. The Coil it reads is always one block east of CRADLE, which
        // matches both callers.
        helper.runAfterDelay(90L, () -> {
            MachineTestSupport.check(!cradle.isLineFormed(), "An incomplete line should not form");
            MachineTestSupport.check(cradle.lineCoilCount() == coils,
                    "Expected " + coils + " Coils counted, found " + cradle.lineCoilCount());
            MachineTestSupport.check(
                    !helper.getBlockState(CRADLE.east(1)).getValue(PhaseCoilBlock.FORMED),
                    "Coils should stay dark");
            helper.succeed();
        });
    }
}
