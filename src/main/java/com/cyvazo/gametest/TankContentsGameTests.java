/*
 * Game tests that check a Compressor Tank keeps its loose and compressed fluid when it leaves the
 * world as an item, and gets that fluid back when the item is placed again. Each test puts one
 * tank at the fixed TANK position with tank, fills it or builds a tank item by hand, then removes
 * the block by breaking, an explosion or a creative pick. Drops are gathered by collectDrops or a
 * callback and picked out with only. placeFromItem places the item back, and checkHolds compares
 * the result with fluid snapshots taken beforehand. All helpers share TANK, so that spot must be
 * empty again before placeFromItem runs.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CompressorTankBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CompressorTankBlockItem;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class TankContentsGameTests {
    /**
     * Test-relative position shared by every helper; helper.absolutePos turns it into world
     * coordinates wherever the level is touched directly.
     */
    private static final BlockPos TANK = new BlockPos(2, 1, 2);

    private TankContentsGameTests() {}

    /** Compressor Tanks hold fluids; breaking one must not lose a drop. */
    @GameTest(template = "gametest_empty", timeoutTicks = 60)
    public static void compressorTankKeepsFluidWhenBroken(GameTestHelper helper) {
        // A steel tank with a full battery cell in Gear slot 0 and a steel Servo in slot 1; the
        // check after the delay expects compressed water, so this Gear setup is what the test
        // relies on for compression.
        var tank = tank(helper, CompressorTankMaterial.STEEL);
        tank.getGearInventory().setStackInSlot(0, chargedCell());
        tank.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        // The null side asks for the fluid handler without naming a face.
        var tanks = tank.getFluidHandler(null);
        tanks.fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);

        // After a short delay part of the water should have been compressed.
        helper.runAfterDelay(20L, () -> {
            // Snapshots are copied so they stay fixed after the block is destroyed and a new tank
            // is placed; they become the expected values for every later check.
            var looseFluid = tank.getLooseTank().getFluid().copy();
            var compressedFluid = tank.getCompressedFluid();
            MachineTestSupport.check(
                    !looseFluid.isEmpty() && !compressedFluid.isEmpty(),
                    "The tank should hold loose and compressed water: " + looseFluid + ", " + compressedFluid);

            var tankPos = helper.absolutePos(TANK);
            // Passing true makes the block spawn its drops as item entities, which collectDrops
            // then gathers.
            helper.getLevel().destroyBlock(tankPos, true);

            var drops = collectDrops(helper, tankPos);
            // The default instance serves only as the item type, because only matches by item and
            // ignores components.
            var tankDrop = only(drops, ((CompressorTankBlockItem)
                    ModItems.compressorTank(CompressorTankMaterial.STEEL).get()).getDefaultInstance());
            only(drops, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
            only(drops, new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
            // ...and nothing else.
            MachineTestSupport.check(
                    drops.size() == 3,
                    "The tank should drop itself, its cell and its Servo only: " + drops);
            // The contents rebuilt from the two snapshots must equal the component on the dropped
            // item, so the fluid travels as a data component.
            MachineTestSupport.check(
                    TankContents.of(looseFluid, compressedFluid)
                            .equals(tankDrop.get(ModDataComponents.TANK_CONTENTS.get())),
                    "The tank item should carry its fluid: " + tankDrop.getComponents());

            // Round trip: the item places back with the exact fluid, in both tanks.
            var placed = placeFromItem(helper, tankDrop);
            // Both the loose tank and the compressed store must come back exactly, amounts
            // included.
            checkHolds(placed, looseFluid, compressedFluid);
            // Gear drops as separate items, never inside the tank item.
            MachineTestSupport.check(
                    placed.getGearInventory().getStackInSlot(0).isEmpty(),
                    "The placed tank should not get its Gear back from the item");
            // succeed is called inside the delayed task, so the 60-tick timeout covers the 20-tick
            // wait plus these checks.
            helper.succeed();
        });
    }

    /** Fluid in a tank survives an explosion. */
    @GameTest(template = "gametest_empty")
    public static void fluidTankKeepsFluidInAnExplosion(GameTestHelper helper) {
        var tank = tank(helper, CompressorTankMaterial.IRON);
        var tanks = tank.getFluidHandler(null);
        // No Gear is installed here, so the test expects all 5250 mB of lava to stay loose and
        // compressed to stay empty.
        tanks.fill(new FluidStack(Fluids.LAVA, 5250), IFluidHandler.FluidAction.EXECUTE);
        var looseFluid = tank.getLooseTank().getFluid().copy();

        var tankPos = helper.absolutePos(TANK);
        // The Explosion is only built, never set off; onExplosionHit on the tank's state runs just
        // this block's explosion handling, and the lambda collects its drops into a list instead
        // of spawning entities.
        var blast = net.minecraft.world.phys.Vec3.atCenterOf(tankPos);
        var explosion = new net.minecraft.world.level.Explosion(
                helper.getLevel(), null, blast.x, blast.y, blast.z,
                16, false, net.minecraft.world.level.Explosion.BlockInteraction.DESTROY_WITH_DECAY);
        var drops = new ArrayList<ItemStack>();
        helper.getBlockState(TANK).onExplosionHit(
                helper.getLevel(), tankPos, explosion,
                (stack, pos) -> drops.add(stack));
        // The block must be gone, which also frees TANK for placeFromItem.
        MachineTestSupport.check(helper.getBlockState(TANK).isAir(), "The explosion should remove the tank");

        var tankDrop = only(drops, ((CompressorTankBlockItem)
                ModItems.compressorTank(CompressorTankMaterial.IRON).get()).getDefaultInstance());
        MachineTestSupport.check(
                TankContents.of(looseFluid, FluidStack.EMPTY)
                        .equals(tankDrop.get(ModDataComponents.TANK_CONTENTS.get())),
                "The exploded tank should carry its lava: " + tankDrop.getComponents());
        checkHolds(placeFromItem(helper, tankDrop), looseFluid, FluidStack.EMPTY);
        helper.succeed();
    }

    /** A compressed-only tank item restores both tanks. */
    @GameTest(template = "gametest_empty")
    public static void compressedOnlyItemRestores(GameTestHelper helper) {
        // 123456 mB is set directly as compressed fluid on an item that never came from a tank,
        // with no loose fluid.
        var compressed = new FluidStack(Fluids.WATER, 123456);
        var item = ((CompressorTankBlockItem) ModItems.compressorTank(CompressorTankMaterial.STEEL).get())
                .getDefaultInstance();
        item.set(ModDataComponents.TANK_CONTENTS.get(), TankContents.of(FluidStack.EMPTY, compressed));

        // Nothing was placed at TANK before, so the item lands there directly.
        var tank = placeFromItem(helper, item);
        checkHolds(tank, FluidStack.EMPTY, compressed);
        helper.succeed();
    }

    /** An empty tank must not mint a TankContents at all. */
    @GameTest(template = "gametest_empty")
    public static void emptyTankDropsPlainItem(GameTestHelper helper) {
        // The copper tank is left empty; only its drop is examined.
        tank(helper, CompressorTankMaterial.COPPER);
        var tankPos = helper.absolutePos(TANK);
        helper.getLevel().destroyBlock(tankPos, true);
        var tankDrop = only(collectDrops(helper, tankPos), ((CompressorTankBlockItem)
                ModItems.compressorTank(CompressorTankMaterial.COPPER).get()).getDefaultInstance());
        // An empty tank must yield an item with no TANK_CONTENTS component at all, not a component
        // holding two empty stacks.
        MachineTestSupport.check(
                !tankDrop.has(ModDataComponents.TANK_CONTENTS.get()),
                "An empty tank should drop without contents: " + tankDrop.getComponents());
        helper.succeed();
    }

    /**
     * Creative pick: the fluids must reach the picked stack through its
     * components once only, not again through the saved block data.
     */
    @GameTest(template = "gametest_empty")
    public static void creativePickCopiesFluidOnce(GameTestHelper helper) {
        // 3000 mB of water and no Gear, so only loose fluid is expected after the pick.
        var tank = tank(helper, CompressorTankMaterial.BRONZE);
        tank.getFluidHandler(null).fill(new FluidStack(Fluids.WATER, 3000), IFluidHandler.FluidAction.EXECUTE);
        var looseFluid = tank.getLooseTank().getFluid().copy();

        // Mimics a creative middle-click: getCloneItemStack, then the block
        // entity's saveCustomAndMetadata + collectComponents.
        var pickedFromInventory = helper.getBlockState(TANK).getCloneItemStack(
                new net.minecraft.world.phys.BlockHitResult(
                        net.minecraft.world.phys.Vec3.atCenterOf(helper.absolutePos(TANK)),
                        net.minecraft.core.Direction.UP, helper.absolutePos(TANK), false),
                helper.getLevel(), helper.absolutePos(TANK), helper.makeMockPlayer(GameType.CREATIVE));
        // The plain clone stack must carry no contents; fluid arrives only in the steps that
        // follow.
        MachineTestSupport.check(
                !pickedFromInventory.has(ModDataComponents.TANK_CONTENTS.get()),
                "A plain pick should give an empty tank: " + pickedFromInventory.getComponents());

        // The copy gets the block data and components below, as the creative pick would add them.
        var picked = pickedFromInventory.copy();
        // removeComponentsFromTag strips from the saved tag the data that components already
        // carry; the check then demands that neither the LooseTank nor the CompressedFluid key is
        // left, so the fluid reaches the stack only once.
        var saved = tank.saveCustomAndMetadata(helper.getLevel().registryAccess());
        tank.removeComponentsFromTag(saved);
        MachineTestSupport.check(
                !saved.contains("LooseTank") && !saved.contains("CompressedFluid"),
                "The picked block data should not repeat the fluid: " + saved);
        // Block entity data goes on first, then the collected components; if the tag still held
        // fluid, placing could apply it a second time.
        BlockItem.setBlockEntityData(picked, tank.getType(), saved);
        picked.applyComponents(tank.collectComponents());
        // Clearing TANK lets the picked item place at the same spot.
        helper.setBlock(TANK, net.minecraft.world.level.block.Blocks.AIR);

        checkHolds(placeFromItem(helper, picked), looseFluid, FluidStack.EMPTY);
        helper.succeed();
    }

    /**
     * Places the tank block of the given material at TANK through MachineTestSupport.place and
     * returns its block entity as a CompressorTankBlockEntity.
     */
    private static CompressorTankBlockEntity tank(GameTestHelper helper, CompressorTankMaterial material) {
        return MachineTestSupport.place(
                helper, TANK, ModBlocks.compressorTank(material).get(), CompressorTankBlockEntity.class);
    }

    /**
     * Builds an iron battery cell and passes its own energyCapacity as both energy arguments to
     * setEnergy.
     */
    private static ItemStack chargedCell() {
        var cell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        int capacity = BatteryCellItem.energyCapacity(cell);
        BatteryCellItem.setEnergy(cell, capacity, capacity);
        return cell;
    }

    /**
     * Gathers every item entity in the block's box grown by 2 in each direction, so a 5×5×5 region
     * around the tank. Each stack is copied, and the entity is discarded so drops are not counted
     * again or left lying in the test area.
     */
    private static List<ItemStack> collectDrops(GameTestHelper helper, BlockPos tankPos) {
        var drops = new ArrayList<ItemStack>();
        for (var entity : helper.getLevel()
                .getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(tankPos).inflate(2))) {
            drops.add(entity.getItem().copy());
            entity.remove(Entity.RemovalReason.DISCARDED);
        }
        return drops;
    }

    /**
     * Filters by item type alone, so components never affect the match; fails unless exactly one
     * stack matches and it has a count of 1, e.g. two cells or a stack of two tanks both fail.
     * Returns that one stack.
     */
    private static ItemStack only(List<ItemStack> drops, ItemStack kind) {
        var matching = drops.stream().filter(s -> s.is(kind.getItem())).toList();
        MachineTestSupport.check(
                matching.size() == 1 && matching.getFirst().getCount() == 1,
                "Expected one " + kind + " in " + drops);
        return matching.getFirst();
    }

    /** Place the item as a player would: consumed from the hand, data applied. */
    private static CompressorTankBlockEntity placeFromItem(GameTestHelper helper, ItemStack item) {
        // A survival player is used because placement by a creative player would not shrink the
        // stack, and the check below expects the item to be used up.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        var tankPos = helper.absolutePos(TANK);
        // The hit is the top face of TANK. A block place context places at the clicked spot only
        // when that spot can be replaced, such as air; otherwise it places above, which is why
        // callers clear TANK first.
        var hit = new BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(tankPos), Direction.UP, tankPos, false);
        // BlockItem.place is called directly, so placement and the transfer of the item's data to
        // the block entity run without any use-on-block handling around them.
        var result = ((net.minecraft.world.item.BlockItem) item.getItem())
                .place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, item, hit));
        MachineTestSupport.check(result.consumesAction(), "The tank item should place, was " + result);
        MachineTestSupport.check(item.isEmpty(), "Placing should use up the tank item");
        // The placed block entity is looked up at TANK; anything else there means placement went
        // elsewhere, and the method throws.
        if (helper.getBlockEntity(TANK) instanceof CompressorTankBlockEntity placed) {
            return placed;
        }
        throw new IllegalStateException("No tank was placed at " + TANK);
    }

    /**
     * FluidStack.matches compares fluid type, amount and components, so a tank holding 1 mB more
     * or less fails the check.
     */
    private static void checkHolds(CompressorTankBlockEntity tank, FluidStack loose, FluidStack compressed) {
        MachineTestSupport.check(
                FluidStack.matches(tank.getLooseTank().getFluid(), loose),
                "Loose fluid should be " + loose + ", was " + tank.getLooseTank().getFluid());
        MachineTestSupport.check(
                FluidStack.matches(tank.getCompressedFluid(), compressed),
                "Compressed fluid should be " + compressed + ", was " + tank.getCompressedFluid());
    }
}
