/*
 * Game tests for two machines: the Identifier and the Affix Sorter. The Identifier takes
 * unidentified parts on its top face, spends fluid and offers the identified part on its bottom
 * face. The Affix Sorter routes identified parts to left and right buffer faces by an ordered rule
 * list, and a rule card can copy that list between sorters. The identifier and sorter helpers
 * place each machine, fill its gear slots with Exotic parts and hook its energy storage to power
 * every tick. Checks run only after delays or inside succeedWhen, so each machine has ticks to
 * work before its state is read.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.affixsorter.AffixSorterCosts;
import com.cyvazo.content.affixsorter.SorterRule;
import com.cyvazo.content.affixsorter.SorterRules;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AffixSorterBlockEntity;
import com.cyvazo.content.blockentity.IdentifierBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.RuleCardItem;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AffixSorterGameTests {
    /**
     * Two cells apart on x, so the card test can place a source sorter and a target sorter in one
     * structure.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 2, 2);
    private static final BlockPos SECOND = new BlockPos(4, 2, 2);

    private AffixSorterGameTests() {}

    /** Feeding the automation face identifies the part and fills the output face. */
    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void identifierIdentifiesFedItems(GameTestHelper helper) {
        // The helper has already powered the identifier and filled its tank with 8000 mB of
        // identifying fluid.
        IdentifierBlockEntity identifier = identifier(helper, MACHINE);
        // The UP face takes input; the DOWN face, read later, exposes the output slot.
        IItemHandler input = identifier.getItemHandler(Direction.UP);

        // Only unidentified parts enter.
        ItemStack identified = CraftedTraitOutputs.rollIfMissing(
                CraftedTraitOutputs.unidentifiedVariant(new ItemStack(ModItems.servo(ServoMaterial.STEEL).get())),
                helper.getLevel().random);
        // Simulated insert, so nothing changes; a non-empty remainder means the slot refused the
        // already identified servo.
        MachineTestSupport.check(
                !input.insertItem(0, identified, true).isEmpty(),
                "The Identifier should refuse an identified item");

        // The real insert must return an empty remainder, meaning the whole unidentified part was
        // accepted.
        ItemStack part = unidentified(new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        MachineTestSupport.check(
                input.insertItem(0, part, false).isEmpty(),
                "The Identifier should take an unidentified part from automation");

        // The tank level is sampled right after insertion, before any tick, so the later
        // difference covers exactly this one item.
        int before = identifier.getTank().getFluidAmount();
        // The expected cost comes from the machine's own formula with its current gear. The check
        // lets it fall below, but never above, the base fluid for the servo's stage.
        int expectedFluid = identifier.fluidCost(identifier.effectiveStats());
        MachineTestSupport.check(
                expectedFluid > 0 && expectedFluid <= AffixSorterCosts.identifierFluidPerItem(ServoMaterial.STEEL.stage()),
                "A Stage 4 part should cost at most its base fluid, cost " + expectedFluid);
        // succeedWhen runs the lambda on later ticks until it passes or the 400-tick timeout ends
        // the test, so an empty output early on is not yet a failure.
        helper.succeedWhen(() -> {
            ItemStack output = identifier.getItemHandler(Direction.DOWN).getStackInSlot(0);
            MachineTestSupport.check(
                    !output.isEmpty(), "The identified part should reach the output slot");
            MachineTestSupport.check(
                    output.has(ModDataComponents.MACHINE_TRAITS.get()) && !CraftedTraitOutputs.isUnidentified(output),
                    "The output should carry rolled traits");
            // The identified part costs exactly the computed fluid.
            MachineTestSupport.check(
                    before - identifier.getTank().getFluidAmount() == expectedFluid,
                    "A Stage 4 part should cost " + expectedFluid + " mB, cost "
                            + (before - identifier.getTank().getFluidAmount()));
        });
    }

    /** An empty tank holds the item: status Waiting, no partial work. */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void identifierWaitsForFluid(GameTestHelper helper) {
        IdentifierBlockEntity identifier = identifier(helper, MACHINE);
        // Draining Integer.MAX_VALUE empties the tank whatever amount the helper put in, so the
        // item arrives with no fluid at all.
        identifier.getTank().drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);
        identifier.getItemHandler(Direction.UP)
                .insertItem(0, unidentified(new ItemStack(ModItems.servo(ServoMaterial.STEEL).get())), false);

        // After 120 ticks the checks run once, not polled, so the machine has had ample time to
        // start if it could.
        helper.runAfterDelay(120, () -> {
            // The machine's status is computed from its current effective stats; this test expects
            // code 3 while the tank is empty.
            MachineTestSupport.check(
                    identifier.statusCode(identifier.effectiveStats()) == 3,
                    "The Identifier should wait for fluid");
            // The item must still be unidentified in process slot 0, showing the machine did no
            // partial work on it.
            MachineTestSupport.check(
                    CraftedTraitOutputs.isUnidentified(identifier.getProcessInventory().getStackInSlot(0)),
                    "The waiting item should stay unidentified in the input slot");
            helper.succeed();
        });
    }

    /** Two rows: the first matching row decides the route, and unmatched parts are rejected. */
    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void sorterRoutesByFirstMatch(GameTestHelper helper) {
        // Rule order matters: rejectMagic is added first and passMagicOrRare second, and the first
        // matching row decides the route.
        AffixSorterBlockEntity sorter = sorter(helper, MACHINE);
        // Starts from DEFAULT, sets the REJECT route and narrows the filter to Magic only.
        SorterRule rejectMagic = SorterRule.DEFAULT
                .withRoute(SorterRule.Route.REJECT)
                .withRarities(List.of(Rarity.MAGIC));
        // This row keeps DEFAULT's route, which the checks expect to lead out the left face, and
        // turns on pulse.
        SorterRule passMagicOrRare = SorterRule.DEFAULT
                .withRarities(List.of(Rarity.MAGIC, Rarity.RARE))
                .withPulse(true);
        sorter.setSorterRules(SorterRules.EMPTY.withAdded(rejectMagic).withAdded(passMagicOrRare));

        // Left and right are resolved from the placed block's FACING, so the checks hold whatever
        // way the machine faces.
        Direction facing = sorter.getBlockState().getValue(BaseMachineBlock.FACING);
        Direction left = AffixSorterBlockEntity.RelativeFace.LEFT.absolute(facing);
        Direction right = AffixSorterBlockEntity.RelativeFace.RIGHT.absolute(facing);

        // Trace: a Rare part fails row one (Magic only) and matches row two, so it goes left. A
        // Magic part matches row one, so it goes to the right Reject buffer. A Normal part matches
        // neither row and also lands right.
        IItemHandler input = sorter.getItemHandler(Direction.UP);
        MachineTestSupport.check(
                !input.insertItem(0, unidentified(new ItemStack(ModItems.servo(ServoMaterial.STEEL).get())), true)
                        .isEmpty(),
                "The sorter should refuse an unidentified item");
        // Rare fails the Magic-only test, matches the Magic-or-Rare row.
        MachineTestSupport.check(
                input.insertItem(0, withRarity(Rarity.RARE), false).isEmpty(),
                "The sorter should take an identified Rare part");

        // The delays are nested, so each part is checked in its buffer before the next one is
        // inserted.
        helper.runAfterDelay(60, () -> {
            MachineTestSupport.check(
                    !sorter.getItemHandler(left).getStackInSlot(0).isEmpty(),
                    "A Rare part should pass through the left face");
            MachineTestSupport.check(
                    sorter.getItemHandler(right).getStackInSlot(0).isEmpty(),
                    "Nothing should reach the Reject buffer yet");
            // A buffer face refuses insertion from outside.
            MachineTestSupport.check(
                    sorter.getItemHandler(left).insertItem(0, withRarity(Rarity.RARE), true).getCount() == 1,
                    "A buffer face takes no items");

            // The remainder is ignored; the check on the right face after the next delay shows
            // whether the Magic part arrived.
            input.insertItem(0, withRarity(Rarity.MAGIC), false);
            helper.runAfterDelay(60, () -> {
                MachineTestSupport.check(
                        !sorter.getItemHandler(right).getStackInSlot(0).isEmpty(),
                        "The Reject rule above should win for a Magic part");

                // A Normal part matches neither row and takes the Reject fallback.
                input.insertItem(0, withRarity(Rarity.NORMAL), false);
                helper.runAfterDelay(60, () -> {
                    // The check accepts either layout of the Reject buffer: a second slot filled,
                    // or the first slot's stack grown past one.
                    MachineTestSupport.check(
                            !sorter.getItemHandler(right).getStackInSlot(1).isEmpty()
                                    || sorter.getItemHandler(right).getStackInSlot(0).getCount() > 1,
                            "A Normal part matches no rule and should take the Reject fallback");
                    helper.succeed();
                });
            });
        });
    }

    /** A blank card copies the rules; the card only replaces the target once written. */
    @GameTest(template = "gametest_empty", timeoutTicks = 100)
    public static void ruleCardCopiesAndCapacityLimits(GameTestHelper helper) {
        AffixSorterBlockEntity source = sorter(helper, MACHINE);
        SorterRules many = SorterRules.EMPTY;
        // Twelve copies of DEFAULT are added. Every one must be stored, but only baseRuleCapacity
        // of them may stay enabled, so rules past the capacity are kept but switched off.
        for (int index = 0; index < 12; index++) {
            many = many.withAdded(SorterRule.DEFAULT);
        }
        source.setSorterRules(many);
        // The check expects the base capacity even though an Exotic rule core sits in gear slot 1.
        int capacity = AffixSorterCosts.baseRuleCapacity();
        MachineTestSupport.check(source.sorterRules().rules().size() == 12, "The sorter should store every rule");
        MachineTestSupport.check(
                source.sorterRules().enabledCount() == capacity,
                "Only " + capacity + " rules should stay enabled, got " + source.sorterRules().enabledCount());
        // Energy per item must equal the cost for capacity rules, not for 12, so only enabled
        // rules count toward the price.
        MachineTestSupport.check(
                source.energyCost(source.effectiveStats()) == AffixSorterCosts.sorterFePerItem(capacity),
                "FE per item should follow the enabled rule count");

        // The target sorter gets no rules set here, so equality at the end can only come from the
        // card.
        AffixSorterBlockEntity target = sorter(helper, SECOND);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A fresh card has no rules, so its first use on the source sorter copies rules from it
        // instead of writing to it.
        ItemStack card = new ItemStack(ModItems.RULE_CARD.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, card);
        use(helper, player, card, MACHINE);
        MachineTestSupport.check(
                RuleCardItem.rules(card) != null && RuleCardItem.rules(card).rules().size() == 12,
                "An empty card should copy the rules");

        // The card now holds 12 rules, so using it on SECOND writes them over that sorter's list.
        use(helper, player, card, SECOND);
        MachineTestSupport.check(
                target.sorterRules().equals(source.sorterRules()),
                "A written card should replace the target's rules");
        helper.succeed();
    }

    /**
     * Calls useOn directly with a hit on the centre of the block's top face, bypassing player
     * reach and click handling. The relative position is made absolute because BlockHitResult and
     * UseOnContext take world coordinates.
     */
    private static void use(GameTestHelper helper, Player player, ItemStack card, BlockPos relative) {
        BlockPos pos = helper.absolutePos(relative);
        card.getItem().useOn(new UseOnContext(
                helper.getLevel(),
                player,
                InteractionHand.MAIN_HAND,
                card,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    /**
     * Gear slot layout as used here: 0 battery cell, 1 fluid pump, 2 servo, all Exotic.
     */
    private static IdentifierBlockEntity identifier(GameTestHelper helper, BlockPos pos) {
        IdentifierBlockEntity identifier =
                MachineTestSupport.place(helper, pos, ModBlocks.IDENTIFIER.get(), IdentifierBlockEntity.class);
        identifier.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.fluidPump(FluidPumpMaterial.EXOTIC).get()));
        identifier.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.servo(ServoMaterial.EXOTIC).get()));
        identifier.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.EXOTIC).get()));
        // 8000 mB is filled directly through the tank; identifierWaitsForFluid drains it again.
        identifier.getTank().fill(
                new FluidStack(ModFluids.IDENTIFYING_FLUID_SOURCE.get(), 8000), IFluidHandler.FluidAction.EXECUTE);
        // The energy storage is fetched with a null side and topped up every tick, so power never
        // limits the tests.
        MachineTestSupport.powerEachTick(helper, identifier.getEnergyStorage(null));
        return identifier;
    }

    private static AffixSorterBlockEntity sorter(GameTestHelper helper, BlockPos pos) {
        AffixSorterBlockEntity sorter =
                MachineTestSupport.place(helper, pos, ModBlocks.AFFIX_SORTER.get(), AffixSorterBlockEntity.class);
        // Sorter gear: slot 1 holds the Exotic rule core and slot 0 the Exotic battery cell.
        sorter.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.EXOTIC_RULE_CORE.get()));
        sorter.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.EXOTIC).get()));
        MachineTestSupport.powerEachTick(helper, sorter.getEnergyStorage(null));
        return sorter;
    }

    /**
     * A steel servo carrying MachineTraits of the given rarity with 10 and an empty list; the
     * sorter tests use it as an identified part.
     */
    private static ItemStack withRarity(Rarity rarity) {
        ItemStack stack = new ItemStack(ModItems.servo(ServoMaterial.STEEL).get());
        stack.set(ModDataComponents.MACHINE_TRAITS.get(), new MachineTraits(rarity, 10, List.of()));
        return stack;
    }

    /** Makes the unidentified variant of the stack and checks that it really is unidentified. */
    private static ItemStack unidentified(ItemStack stack) {
        // Checking the variant here makes a setup fault fail as test setup, naming the item,
        // instead of showing up later as a machine fault.
        ItemStack variant = CraftedTraitOutputs.unidentifiedVariant(stack);
        MachineTestSupport.check(
                CraftedTraitOutputs.isUnidentified(variant),
                "Test setup should make an unidentified " + stack.getHoverName().getString());
        return variant;
    }
}
