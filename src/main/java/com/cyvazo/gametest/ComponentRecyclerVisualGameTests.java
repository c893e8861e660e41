/*
 * Builds a Component Recycler at one fixed spot and fills its Gear and process inventories
 * directly. It then reads the ComponentRecyclerVisualState the machine reports, which is the state
 * its picture is drawn from. The tests cover a bare Iron Recycler, a Steel Recycler with head,
 * filter and charged cell, and a Crude Recycler both with and without its hand crank being turned.
 * A last test needs no machine at all: it looks up the recycling recipe for an Iron Recycler item
 * and checks that the head it returns is Unidentified.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.blockentity.ComponentRecyclerVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.RecoveryFilterMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.recipe.ComponentRecyclingRecipe;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.recycling.DisassemblyHeadMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The Component Recycler as drawn in the world: the Gear it carries, the input on its turntable,
 * the returns in its output trays and whether the claw is turning.
 *
 * <p>The Crude Recycler shows its runner turned over by the hand crank, the visual state survives
 * a save-and-load round trip, and recycled Gear returns Unidentified. The picture is tested with
 * the state it is drawn from, not with a renderer.</p>
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ComponentRecyclerVisualGameTests {
    /**
     * Relative to the test structure; helpers convert it with absolutePos where a world position
     * is needed, and the hand crank always sits directly above it.
     */
    private static final BlockPos POS = new BlockPos(2, 1, 2);

    private ComponentRecyclerVisualGameTests() {
    }

    /**
     * The two-tick delay lets the newly placed block entity tick before its visual state is read.
     */
    @GameTest(template = "gametest_empty")
    public static void bareRecyclerShowsNoGear(GameTestHelper helper) {
        ComponentRecyclerBlockEntity recycler = recycler(helper, ComponentRecyclerChassis.IRON);
        helper.runAfterDelay(2L, () -> {
            ComponentRecyclerVisualState state = recycler.currentVisualState();
            // A missing cell must report a negative charge, so a fitted but empty cell at zero
            // stays distinguishable from no cell.
            MachineTestSupport.check(state.head().isEmpty()
                            && state.filter().isEmpty()
                            && state.cell().isEmpty()
                            && state.charge() < 0.0F,
                    "A bare Recycler shows no Gear: " + state);
            MachineTestSupport.check(
                    state.input().isEmpty() && state.outputs().stream().allMatch(ItemStack::isEmpty) && !state.running(),
                    "A bare Recycler shows no work: " + state);
            helper.succeed();
        });
    }

    /**
     * The 400-tick timeout leaves time for the machine to draw power and finish at least one
     * recycling cycle.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void runningRecyclerShowsGearAndReturns(GameTestHelper helper) {
        ComponentRecyclerBlockEntity recycler = recycler(helper, ComponentRecyclerChassis.STEEL);

        // Gear slots as used here: 0 holds the cell, 1 the disassembly head and 2 the recovery
        // filter; the running test relies on this mapping when it checks the head, filter and cell
        // names.
        recycler.getGearInventory().setStackInSlot(1, new ItemStack(
                ModItems.disassemblyHead(DisassemblyHeadMaterial.STEEL).get()));
        recycler.getGearInventory().setStackInSlot(2, new ItemStack(
                ModItems.recoveryFilter(RecoveryFilterMaterial.BRONZE).get()));
        recycler.getGearInventory().setStackInSlot(0, chargedCell(BatteryCellMaterial.IRON));
        // Sixteen broken circuits to recycle; their returns should fill the first two trays.
        recycler.getProcessInventory().setStackInSlot(0, new ItemStack(brokenCircuit(), 16));

        // The framework reruns this block each tick until it completes without throwing, so the
        // first check doubles as a wait for returns.
        helper.succeedWhen(() -> {
            ComponentRecyclerVisualState state = recycler.currentVisualState();
            MachineTestSupport.check(state.outputs().get(0).is(Items.REDSTONE)
                            && !state.outputs().get(1).isEmpty(),
                    "Waiting for the first returns in two trays: " + state);
            // The third tray must stay empty, so broken circuit returns may fill exactly the first
            // two trays and no more.
            MachineTestSupport.check(state.outputs().get(2).isEmpty(),
                    "Only two trays should fill: " + state);
            MachineTestSupport.check(state.head().equals("steel") && state.filter().equals("bronze"),
                    "The head and filter should show: " + state);
            MachineTestSupport.check(state.cell().equals("iron") && state.charge() > 0.0F,
                    "The charged Iron cell should show: " + state);
            // Sixteen circuits were loaded, yet the turntable must report a count of one.
            MachineTestSupport.check(state.input().is(brokenCircuit()) && state.input().getCount() == 1,
                    "One input should lie on the turntable: " + state);
            MachineTestSupport.check(state.running() && state.craftTicks() > 0,
                    "The claw should turn: " + state);

            // The round trip compares key() rather than the whole record, and both save and load
            // need the level's registry lookup.
            HolderLookup.Provider registries = helper.getLevel().registryAccess();
            MachineTestSupport.check(
                    ComponentRecyclerVisualState.load(state.save(registries), registries).key().equals(state.key()),
                    "The visual state should survive syncing: " + state);
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void crudeRecyclerTurnsWithItsCrank(GameTestHelper helper) {
        // A CRUDE chassis is given no Gear below, so the crank above must be its only drive.
        ComponentRecyclerBlockEntity recycler = recycler(helper, ComponentRecyclerChassis.CRUDE);
        helper.setBlock(POS.above(), ModBlocks.HAND_CRANK.get().defaultBlockState());

        // No stored energy, no gear — the crank alone carries the claw.
        Item flintHead = BuiltInRegistries.ITEM.get(CyvaZo.id("flint_crush_head"));
        recycler.getProcessInventory().setStackInSlot(0, new ItemStack(flintHead, 2));

        // A one-element array lets the tick lambda update a flag that the later success check can
        // read.
        boolean[] seenRunning = new boolean[1];
        helper.onEachTick(() -> {
            // The crank is turned every tick through its absolute position, before the state is
            // read, so the runner keeps advancing.
            recycler.turnManualCrank(helper.absolutePos(POS.above()));
            ComponentRecyclerVisualState state = recycler.currentVisualState();
            // The OR keeps the flag true once set, because by the time the first flint appears in
            // a tray the input may already have left the turntable.
            seenRunning[0] |= state.running()
                    && state.input().is(flintHead);
        });

        helper.succeedWhen(() -> {
            ComponentRecyclerVisualState state = recycler.currentVisualState();
            MachineTestSupport.check(state.outputs().get(0).is(Items.FLINT),
                    "Waiting for the first returns: " + state);
            MachineTestSupport.check(seenRunning[0],
                    "The runner should turn over the input while the crank turns");
            // A positive crank count confirms the turns above were registered, not only that work
            // finished.
            MachineTestSupport.check(state.cranks() > 0,
                    "Each crank should turn the runner a step: " + state);
            MachineTestSupport.check(state.head().isEmpty()
                            && state.filter().isEmpty()
                            && state.cell().isEmpty(),
                    "The Crude Recycler has no Gear: " + state);
        });
    }

    @GameTest(template = "gametest_empty")
    public static void crudeRecyclerWaitsForItsCrank(GameTestHelper helper) {
        ComponentRecyclerBlockEntity recycler = recycler(helper, ComponentRecyclerChassis.CRUDE);
        helper.setBlock(POS.above(), ModBlocks.HAND_CRANK.get().defaultBlockState());
        recycler.getProcessInventory().setStackInSlot(0, new ItemStack(
                BuiltInRegistries.ITEM.get(CyvaZo.id("flint_crush_head"))));

        // Nothing calls turnManualCrank here, so after ten ticks the machine must be idle with
        // zero cranks despite having an input.
        helper.runAfterDelay(10L, () -> {
            ComponentRecyclerVisualState state = recycler.currentVisualState();
            MachineTestSupport.check(!state.running() && state.cranks() == 0,
                    "An uncranked Crude Recycler should stand still: " + state);
            helper.succeed();
        });
    }

    /**
     * No block is placed; the test works only on the recipe data in the level's recipe manager.
     */
    @GameTest(template = "gametest_empty")
    public static void recycledGearReturnsUnidentified(GameTestHelper helper) {
        ItemStack input = new ItemStack(ModBlocks.componentRecycler(ComponentRecyclerChassis.IRON).get());
        Item head = ModItems.disassemblyHead(DisassemblyHeadMaterial.IRON).get();
        // orElseThrow fails the test if no component recycling recipe accepts an Iron Recycler
        // item.
        RecipeHolder<ComponentRecyclingRecipe> recipe = helper.getLevel().getRecipeManager()
                .getRecipeFor(ModRecipes.COMPONENT_RECYCLING_TYPE.get(),
                        new SingleRecipeInput(input),
                        helper.getLevel())
                .orElseThrow();
        // Searches the recipe's output stacks for the Iron Disassembly Head and fails if none is
        // among them.
        ItemStack returned = recipe.value().outputStacks(true).stream()
                .filter(stack -> stack.is(head))
                .findFirst()
                .orElseThrow();

        // Pulled apart in a Recycler — the part returns, but what it was stays a mystery.
        MachineTestSupport.check(CraftedTraitOutputs.isUnidentified(returned),
                "The returned head should be Unidentified: " + returned);
        helper.succeed();
    }

    /**
     * Shared placement at POS, so each test gets its own machine in its own structure.
     */
    private static ComponentRecyclerBlockEntity recycler(GameTestHelper helper, ComponentRecyclerChassis chassis) {
        return MachineTestSupport.place(helper, POS, ModBlocks.componentRecycler(chassis).get(),
                ComponentRecyclerBlockEntity.class);
    }

    private static Item brokenCircuit() {
        // Looked up by id on every call; the returned Item is compared with is(), so repeated
        // calls are consistent.
        return BuiltInRegistries.ITEM.get(CyvaZo.id("broken_circuit"));
    }

    /**
     * Reads the capacity off the stack and stores that much energy, so the cell is charged to its
     * own material's limit, whatever that is.
     */
    private static ItemStack chargedCell(BatteryCellMaterial material) {
        ItemStack cell = new ItemStack(ModItems.batteryCell(material).get());
        int capacity = BatteryCellItem.energyCapacity(cell);
        BatteryCellItem.setEnergy(cell, capacity, capacity);
        return cell;
    }
}
