/*
 * Game tests for the Mirror Catalyst, which copies a refinable item into a new stack with a
 * Mirrored mark and leaves the original in place. The copy goes to the player's inventory and the
 * catalyst is spent. Most tests build a three-slot handler with forge(), the target in slot 0 and
 * the consumable in slot 1, then call RefinementMenuSupport and read the slots and the player's
 * inventory back. rolled() and chip() give deterministic targets from fixed seeds, and mirrored()
 * stamps the mark directly so refusal checks need no forge run. Other tests drive the Affix Forge
 * block entity, a placed crusher and its drive bays to check that the mark survives placement,
 * breaking and chip loading.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.AffixForgeBlockEntity;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.DebugRerollerBlockEntity;
import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.item.RefinementConsumableItem;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.menu.RefinementMenuSupport;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.unique.UniqueItems;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The tests register under the "cyvazo" namespace, and PrefixGameTestTemplate(false) makes
 * "gametest_empty" resolve as given, without a class-name prefix.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class MirrorCatalystGameTests {
    /**
     * Position relative to the test structure where machine blocks are placed; the plain crusher
     * in placedMirroredMachineStaysLocked goes one block above it.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private MirrorCatalystGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void mirrorCopiesEveryTargetKind(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.CREATIVE);
        List<ItemStack> targets = List.of(
                rolled(new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get())),
                rolled(new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get())),
                rolled(new ItemStack(ModItems.crusherChassis(CrusherChassisMaterial.STEEL).get())),
                chip()
        );
        for (var target : targets) {
            // Clearing first means carried() sees only the copy made in this iteration, so its
            // one-stack check holds for each target.
            player.getInventory().clearContent();
            // forge() stores a copy of target, so target stays unchanged and can be compared
            // against slot 0 and the carried copy.
            var forge = forge(target, new ItemStack(ModItems.MIRROR_CATALYST.get()));

            check(RefinementTargets.canMirror(target), target + " cannot be mirrored");
            check(RefinementMenuSupport.applyToTargetStack(player, forge, RefinementSelection.none(), false),
                    "The Mirror failed on " + target);
            check(ItemStack.matches(forge.getStackInSlot(0), target),
                    "The Mirror changed the original " + target);
            check(forge.getStackInSlot(1).isEmpty(), "The Mirror was not spent on " + target);
            var copy = carried(player, target);
            check(RefinementTargets.isMirrored(copy) && !RefinementTargets.isMirrored(target),
                    "The copy of " + target + " is not Mirrored");
            // Removing only the MIRRORED component from a second copy shows that the copy equals
            // the original in every other component, traits included.
            var unmarked = copy.copy();
            unmarked.remove(ModDataComponents.MIRRORED.get());
            check(ItemStack.matches(unmarked, target),
                    "The copy differs from " + target + " beyond the Mirrored mark: " + copy);
            check(!RefinementTargets.canMirror(copy), "A Mirrored copy of " + target + " can be mirrored again");
        }

        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void mirrorLeavesTankFluidOnTheOriginal(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.CREATIVE);
        var target = rolled(new ItemStack(ModItems.compressorTank(CompressorTankMaterial.STEEL).get()));
        // Sets known tank contents so the test can check that they stay equal on the original and
        // that the copy has no TANK_CONTENTS component at all.
        var contents = TankContents.of(new FluidStack(Fluids.WATER, 40_000), new FluidStack(Fluids.WATER, 200_000));
        target.set(ModDataComponents.TANK_CONTENTS.get(), contents);
        var forge = forge(target, new ItemStack(ModItems.MIRROR_CATALYST.get()));

        check(RefinementMenuSupport.applyToTargetStack(player, forge, RefinementSelection.none(), false),
                "The Mirror failed on a filled tank");
        check(contents.equals(forge.getStackInSlot(0).get(ModDataComponents.TANK_CONTENTS.get())),
                "The original tank lost its fluid");
        var copy = carried(player, target);
        check(RefinementTargets.isMirrored(copy) && !copy.has(ModDataComponents.TANK_CONTENTS.get()),
                "The Mirrored tank copied the fluid: " + copy);
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void mirroredCopiesRefuseEveryRefinement(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.CREATIVE);
        var original = rolled(new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()));
        var copy = mirrored(original);

        // Control case: the unmirrored original accepts a Chaos Crystal, so the refusals below
        // come from the Mirrored mark and not from a target that refuses everything.
        var control = forge(original, new ItemStack(ModItems.CHAOS_CRYSTAL.get()));
        check(RefinementMenuSupport.applyToTargetStack(player, control, RefinementSelection.none(), false),
                "The unmirrored original refused a Chaos Crystal");

        // Every consumable that carries a refinement, taken from the item registry.
        List<RefinementConsumableItem> consumables = BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof RefinementConsumableItem consumable && consumable.operation() != null)
                .map(RefinementConsumableItem.class::cast)
                .toList();
        // Guards the registry scan: if it missed these catalysts, the loop below could pass with
        // few or no consumables checked.
        check(consumables.contains(ModItems.VOLATILE_CATALYST.get())
                        && consumables.contains(ModItems.MIRROR_CATALYST.get())
                        && consumables.contains(ModItems.NULL_CRYSTAL.get()),
                "The consumable list is missing catalysts: " + consumables);
        // For each consumable, a refusal must return false, leave the copy unchanged in slot 0 and
        // keep the single consumable in slot 1.
        for (var consumable : consumables) {
            var forge = forge(copy, new ItemStack(consumable));
            check(!RefinementMenuSupport.applyToTargetStack(player, forge, RefinementSelection.none(), false),
                    consumable + " refined a Mirrored copy");
            check(ItemStack.matches(forge.getStackInSlot(0), copy), consumable + " changed a Mirrored copy");
            check(forge.getStackInSlot(1).getCount() == 1, consumable + " was spent on a Mirrored copy");
        }

        // The original is built by rolled(), which guarantees an affix, so a non-empty donor list
        // there shows that the empty list on the copy is due to the mark.
        check(PhaseCradleBlockEntity.donorAffixes(copy).isEmpty()
                        && !PhaseCradleBlockEntity.donorAffixes(original).isEmpty(),
                "A Mirrored donor offers the Phase Array affixes to graft");
        check(!DebugRerollerBlockEntity.canReroll(copy),
                "The Debug Reroller takes a Mirrored copy");

        // Takes the first registered item whose default stack is both Unique and refinable;
        // orElseThrow fails the test if no such item exists.
        var unique = BuiltInRegistries.ITEM.stream()
                .map(ItemStack::new)
                .filter(stack -> UniqueItems.isUnique(stack) && RefinementTargets.canRefine(stack))
                .findFirst()
                .orElseThrow();
        var forge = forge(unique, new ItemStack(ModItems.MIRROR_CATALYST.get()));
        check(!RefinementMenuSupport.applyToTargetStack(player, forge, RefinementSelection.none(), false)
                        && forge.getStackInSlot(1).getCount() == 1,
                "The Mirror copied a Unique");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void affixForgeMirrorsWithMatrixOnce(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.CREATIVE);
        // Affix Forge slots used here: 0 holds the target, 1 the catalyst, 2 the focus crystal and
        // 5 the Affix Resonance Matrix.
        helper.setBlock(MACHINE, ModBlocks.AFFIX_FORGE.get());
        var forge = (AffixForgeBlockEntity) helper.getBlockEntity(MACHINE);
        var target = rolled(new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()));
        forge.getInventory().setStackInSlot(0, target);
        // Two catalysts are loaded so that a count of 1 afterwards shows exactly one was spent,
        // and a refused second attempt must leave that count at 1.
        forge.getInventory().setStackInSlot(1, new ItemStack(ModItems.MIRROR_CATALYST.get(), 2));

        check(!forge.applyRefinement(player, RefinementSelection.none()), "The Mirror worked without an Affix Resonance Matrix");
        forge.getInventory().setStackInSlot(5, new ItemStack(ModItems.AFFIX_RESONANCE_MATRIX.get()));
        // With the matrix now present, a crystal in the focus slot is still enough to block the
        // Mirror.
        forge.getInventory().setStackInSlot(2, new ItemStack(ModItems.CONSERVATION_CRYSTAL.get()));
        check(!forge.applyRefinement(player, RefinementSelection.none()),
                "The Mirror worked with a crystal in the focus slot");
        forge.getInventory().setStackInSlot(2, ItemStack.EMPTY);

        check(forge.applyRefinement(player, RefinementSelection.none()), "The Mirror failed with an Affix Resonance Matrix");
        var copy = carried(player, target);
        check(forge.getInventory().getStackInSlot(1).getCount() == 1,
                "The Mirror was not spent once");

        // The copy is put back into slot 0 while one catalyst remains, so the refusal is caused by
        // the Mirrored mark and not by an empty catalyst slot.
        forge.getInventory().setStackInSlot(0, copy);
        check(!forge.applyRefinement(player, RefinementSelection.none()),
                "A Mirrored copy was mirrored again");
        check(forge.getInventory().getStackInSlot(1).getCount() == 1,
                "The refused Mirror was spent");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void placedMirroredMachineStaysLocked(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.CREATIVE);
        var block = ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get();
        var item = mirrored(rolled(new ItemStack(block.asItem())));
        var traits = RefinementTargets.storedTraits(item);

        var crusher = MachineTestSupport.place(helper, MACHINE, block, CrusherBlockEntity.class);
        // Copies the item's components onto the placed block entity; the check below expects the
        // Mirrored mark and the stored traits to carry over.
        crusher.applyComponentsFromItemStack(item);
        check(crusher.isMirrored() && crusher.machineTraits().equals(traits),
                "The placed crusher lost the Mirrored mark or its traits");

        crusher.getRefinementInventory().setStackInSlot(0, new ItemStack(ModItems.CHAOS_CRYSTAL.get()));
        // The Chaos Crystal sits in the crusher's own refinement inventory, and a fresh one-slot
        // handler is passed as the other handler argument.
        check(!RefinementMenuSupport.applyToMachine(player, crusher, new ItemStackHandler(1), block),
                "A Mirrored machine took a Chaos Crystal");
        check(crusher.machineTraits().equals(traits)
                        && crusher.getRefinementInventory().getStackInSlot(0).getCount() == 1,
                "The refused Chaos Crystal changed the machine or was spent");

        // Passing the block entity lets its data reach the drop; exactly one drop is expected,
        // carrying the mark and traits equal to those of the placed item.
        var drops = Block.getDrops(helper.getBlockState(MACHINE), helper.getLevel(),
                helper.absolutePos(MACHINE), crusher);
        check(drops.size() == 1 && RefinementTargets.isMirrored(drops.getFirst())
                        && RefinementTargets.storedTraits(drops.getFirst()).equals(traits),
                "The broken machine did not drop as the Mirrored copy: " + drops);

        var plain = MachineTestSupport.place(helper, MACHINE.above(), block, CrusherBlockEntity.class);
        // On an unmirrored crusher, the machine Refinement path must refuse a Mirror Catalyst and
        // leave it unspent.
        plain.getRefinementInventory().setStackInSlot(0, new ItemStack(ModItems.MIRROR_CATALYST.get()));
        check(!RefinementMenuSupport.applyToMachine(player, plain, new ItemStackHandler(1), block)
                        && plain.getRefinementInventory().getStackInSlot(0).getCount() == 1,
                "A Refinement tab used a Mirror Catalyst");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void mirroredChipStaysMirroredInDriveBays(GameTestHelper helper) {
        var crusher = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get(), CrusherBlockEntity.class);
        // DriveBays works on the crusher: inserting a chip loads its work order into
        // crusher.workOrders(), and extracting it turns the order back into an item.
        var bays = new DriveBays(crusher);
        var chip = mirrored(chip());

        // A full insert returns an empty remainder; the first loaded order must then report
        // mirrored() as true.
        check(bays.insertItem(0, chip, false).isEmpty(), "The drive bay refused the Mirrored chip");
        check(crusher.workOrders().orders().getFirst().mirrored(),
                "The loaded chip forgot it is Mirrored");

        var unloaded = bays.extractItem(0, 1, false);
        // The chip must come back with the Mirrored mark and JobChipItem data equal to what was
        // inserted.
        check(RefinementTargets.isMirrored(unloaded)
                        && JobChipItem.data(unloaded).equals(JobChipItem.data(chip)),
                "The unloaded chip is not the Mirrored chip: " + unloaded);
        helper.succeed();
    }

    private static ItemStackHandler forge(ItemStack target, ItemStack consumable) {
        // Slot 0 gets a copy of the target, slot 1 the consumable stack itself, and slot 2 stays
        // empty, which leaves the focus slot clear.
        var forge = new ItemStackHandler(3);
        forge.setStackInSlot(0, target.copy());
        forge.setStackInSlot(1, consumable);
        return forge;
    }

    private static ItemStack rolled(ItemStack stack) {
        // Seeds run from 0 to 499 in order, so the same roll is found on every run.
        for (long seed = 0; seed < 500; seed++) {
            var traits = MachineTraitRoller.roll(
                    RefinementTargets.eligibilityProfile(stack),
                    RefinementTargets.modifierRollComponentStage(stack),
                    RandomSource.create(seed)
            );
            // A roll is kept only if refinementPotential is above zero and at least one modifier
            // sits in an affix slot; the donorAffixes check relies on that affix.
            if (traits.refinementPotential() > 0 && traits.modifiers().stream().anyMatch(modifier -> modifier.slot().isAffix())) {
                // Traits go onto a copy, so the caller's stack is not changed.
                var rolled = stack.copy();
                RefinementTargets.setTraits(rolled, traits);
                return rolled;
            }
        }

        // Fails the test setup when none of the 500 seeds gives a qualifying roll.
        throw new IllegalStateException("No roll with an affix for " + stack);
    }

    private static ItemStack chip() {
        var job = new WorkOrder("crusher", 1, new WorkObjective(CyvaZo.id("mirror"), new WorkPart(
                WorkObjectiveType.CRUSH,
                WorkFilter.STAGE,
                3,
                "",
                200
        )), 4, 0, 100, 0);
        // A fixed rarity and seed give the same rolled order on every call, so separate chip()
        // calls yield matching chips.
        var rolled = WorkOrderConditions.roll(job, Rarity.MAGIC, RandomSource.create(4));
        return JobChipItem.of(ModItems.JOB_CHIP.get(), rolled.order(), rolled.traits());
    }

    private static ItemStack mirrored(ItemStack stack) {
        // Sets MIRRORED to Unit, a marker with no payload, on a copy; this is the same component
        // the forge tests remove to compare a copy with its original.
        var copy = stack.copy();
        copy.set(ModDataComponents.MIRRORED.get(), Unit.INSTANCE);
        return copy;
    }

    /** The single stack of the target's item the player carries, checked to be exactly one item. */
    private static ItemStack carried(Player player, ItemStack target) {
        // Matches by item type only, not by components, and scans only the main items list of the
        // inventory.
        List<ItemStack> copies = player.getInventory().items.stream()
                .filter(stack -> stack.is(target.getItem()))
                .toList();
        check(copies.size() == 1 && copies.getFirst().getCount() == 1,
                "The player should carry one copy of " + target + ": " + copies);
        return copies.getFirst();
    }
}
