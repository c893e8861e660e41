/*
 * Checks when crafted trait items become identified. Each test builds a machine, a bench or a
 * placement attempt in the empty template, feeds it unidentified stacks by different routes, and
 * reads back whether each stack lost its unidentified marker and gained machine traits. Insertion
 * through insertItem models automation and setStackInSlot models a player, so the tests rely on
 * the inventories treating those two calls differently. The helpers unidentified and identified
 * build and judge the stacks for all four tests.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.blockentity.ToolBenchBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.ModularToolItem;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.tool.FieldToolAssembly;
import com.cyvazo.content.tool.ToolHeadFamily;
import com.cyvazo.content.tool.ToolHeadMaterial;
import com.cyvazo.content.tool.ToolRodMaterial;
import com.cyvazo.rpg.MachineTraits;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Game tests for when crafted items with traits get identified: in machine gear slots,
 * at the tool bench, and on placement.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class IdentifyOnInstallGameTests {
    /**
     * A position relative to the test structure: place, setBlock and getBlockEntity take it as is,
     * while the placement test converts it with absolutePos because BlockPlaceContext and the
     * level work in world coordinates.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 2, 2);

    /**
     * Private so the holder is never instantiated; every test is a static method.
     */
    private IdentifyOnInstallGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void onlyPlayerInstallIdentifies(GameTestHelper helper) {
        MelterBlockEntity melter = MachineTestSupport.place(helper, MACHINE, ModBlocks.MELTER.get(),
                MelterBlockEntity.class);
        ItemStackHandler gear = melter.getGearInventory();
        // Two cores against a gear slot expected to hold one: insertItem should keep 1 in slot 0
        // and hand the other back as rest, so both halves can be checked.
        ItemStack heatCores = unidentified(new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()), 2);

        // Automation never identifies.
        ItemStack rest = gear.insertItem(0, heatCores, false);
        ItemStack inserted = gear.getStackInSlot(0);
        MachineTestSupport.check(inserted.getCount() == 1 && CraftedTraitOutputs.isUnidentified(inserted),
                "A Heat Core inserted by automation should stay unidentified");
        MachineTestSupport.check(rest.getCount() == 1 && CraftedTraitOutputs.isUnidentified(rest),
                "The Heat Core left over should stay unidentified");

        // Setting the slot directly stands in for a player installing the core.
        gear.setStackInSlot(0, ItemStack.EMPTY);
        // Clearing first gives setStackInSlot an empty slot, as a fresh install would have, and
        // the stack reused here is the one automation inserted, so it arrives still unidentified.
        gear.setStackInSlot(0, inserted);
        ItemStack installed = gear.getStackInSlot(0);
        MachineTestSupport.check(identified(installed),
                "A Heat Core a player puts in the slot should be identified");
        // The traits rolled at this first identification are kept so the reinstall below can be
        // compared with equals.
        MachineTraits rolled = installed.get(ModDataComponents.MACHINE_TRAITS.get());

        // Reinstalling an identified core should not reroll it.
        gear.setStackInSlot(0, ItemStack.EMPTY);
        gear.setStackInSlot(0, installed);
        // If each setStackInSlot rolled again, the traits read back here would differ from the
        // first roll.
        MachineTestSupport.check(rolled.equals(gear.getStackInSlot(0)
                .get(ModDataComponents.MACHINE_TRAITS.get())),
                "Reinstalling an identified Heat Core should keep its traits");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void crusherIdentifiesOnlyGear(GameTestHelper helper) {
        // The crusher comes from the iron chassis block, and its one inventory mixes input and
        // gear slots.
        CrusherBlockEntity crusher = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.crusherChassis(CrusherChassisMaterial.IRON).get(), CrusherBlockEntity.class);
        ItemStackHandler inventory = crusher.getInventory();
        // Slots 1 and 2 hold gear; slot 0 is the input.
        inventory.setStackInSlot(2, unidentified(new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()), 1));
        inventory.setStackInSlot(1, unidentified(new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()), 1));
        // The input slot gets a Crush Head, the same item as the gear in slot 2, so the only
        // difference in outcome comes from the slot index.
        inventory.setStackInSlot(0, unidentified(new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()), 1));

        MachineTestSupport.check(identified(inventory.getStackInSlot(2)),
                "The installed Crush Head should be identified");
        MachineTestSupport.check(identified(inventory.getStackInSlot(1)),
                "The installed Battery Cell should be identified");
        MachineTestSupport.check(CraftedTraitOutputs.isUnidentified(inventory.getStackInSlot(0)),
                "An item in the input slot should stay unidentified");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void toolBenchIdentifiesParts(GameTestHelper helper) {
        // The bench is set with setBlock rather than MachineTestSupport.place, and its block
        // entity is cast from what the helper returns at that spot.
        helper.setBlock(MACHINE, ModBlocks.TOOL_BENCH.get());
        ToolBenchBlockEntity bench = (ToolBenchBlockEntity) helper.getBlockEntity(MACHINE);
        // A survival mock player is all apply needs to act on the bench.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStackHandler inventory = bench.getInventory();
        // The parts go in unidentified; the assembled tool should store them identified.
        inventory.setStackInSlot(1,
                unidentified(new ItemStack(ModItems.toolHead(ToolHeadFamily.PICK, ToolHeadMaterial.IRON).get()), 1));
        inventory.setStackInSlot(2,
                unidentified(new ItemStack(ModItems.toolRod(ToolRodMaterial.IRON).get()), 1));
        inventory.setStackInSlot(3,
                unidentified(new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()), 1));

        // apply reports its outcome as a translation key; only the assembled key counts as
        // success, and any other key goes into the failure message.
        String result = bench.apply(player);
        MachineTestSupport.check(result.equals("cyvazo.tool_bench.success.assembled"),
                "The bench should assemble the tool, got " + result);
        // The assembled tool lands in slot 0, and assembly reads the stored head, rod and battery
        // cell back from it; each must be identified even though slots 1 to 3 took unidentified
        // parts.
        FieldToolAssembly assembly = ModularToolItem.assembly(inventory.getStackInSlot(0));
        MachineTestSupport.check(identified(assembly.head()),
                "The stored Tool Head should be identified");
        MachineTestSupport.check(identified(assembly.rod()),
                "The stored Tool Rod should be identified");
        MachineTestSupport.check(identified(assembly.batteryCell()),
                "The stored Battery Cell should be identified");
        helper.succeed();
    }

    /**
     * The place hook itself, not just the component: an unidentified chassis is refused
     * without a player and only placed as a machine when a player places it.
     */
    @GameTest(template = "gametest_empty")
    public static void automatedPlacementRefusesUnidentified(GameTestHelper helper) {
        // One stack serves both attempts, so the player attempt also starts from an unidentified
        // chassis, as the check after the refusal confirms.
        ItemStack chassis = unidentified(
                new ItemStack(ModBlocks.crusherChassis(CrusherChassisMaterial.IRON).get()), 1);
        BlockPos target = helper.absolutePos(MACHINE);
        // The hit aims at the centre of the target from above; the target is air and so
        // replaceable, which keeps the placement position on the target itself.
        BlockHitResult hit = new BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(target),
                net.minecraft.core.Direction.UP, target, false);

        // A null player in the context stands for placement by automation.
        InteractionResult automated =
                ((net.minecraft.world.item.BlockItem) chassis.getItem()).place(
                        new BlockPlaceContext(helper.getLevel(), null, InteractionHand.MAIN_HAND, chassis, hit));
        // The refusal must be exactly FAIL, not a pass that simply places nothing.
        MachineTestSupport.check(automated == InteractionResult.FAIL,
                "Placing without a player should be refused, got " + automated);
        MachineTestSupport.check(helper.getLevel().getBlockState(target).isAir(),
                "Nothing should be placed without a player");
        MachineTestSupport.check(chassis.getCount() == 1 && CraftedTraitOutputs.isUnidentified(chassis),
                "The refused chassis should stay unidentified");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        InteractionResult placed =
                ((net.minecraft.world.item.BlockItem) chassis.getItem()).place(
                        new BlockPlaceContext(helper.getLevel(), player, InteractionHand.MAIN_HAND, chassis, hit));
        // consumesAction accepts any successful result kind, so the test does not pin which one
        // the hook returns.
        MachineTestSupport.check(placed.consumesAction(),
                "A player should place the chassis, got " + placed);
        MachineTestSupport.check(helper.getLevel().getBlockEntity(target) instanceof CrusherBlockEntity,
                "The player should place a Crusher");
        helper.succeed();
    }

    /**
     * Builds the unidentified variant, sets its count and checks the result, so an item without an
     * unidentified form fails at setup rather than in a test's own checks.
     */
    private static ItemStack unidentified(ItemStack stack, int count) {
        ItemStack variant = CraftedTraitOutputs.unidentifiedVariant(stack);
        variant.setCount(count);
        MachineTestSupport.check(CraftedTraitOutputs.isUnidentified(variant),
                "Test setup should make an unidentified " + stack.getHoverName().getString());
        return variant;
    }

    /**
     * A stack counts as identified only when it is non-empty, not flagged unidentified and carries
     * machine traits; the empty check keeps an empty slot from passing.
     */
    private static boolean identified(ItemStack stack) {
        return !stack.isEmpty()
                && !CraftedTraitOutputs.isUnidentified(stack)
                && stack.has(ModDataComponents.MACHINE_TRAITS.get());
    }
}
