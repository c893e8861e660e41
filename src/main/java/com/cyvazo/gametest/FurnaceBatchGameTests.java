/*
 * Checks multi-lane smelting, batch sizes and a gear migration on load for the furnace machines.
 * Each test places a machine at MACHINE, fills its gear and input slots directly, and calls
 * MachineTestSupport.powerEachTick to keep it powered. Tests then wait with succeedWhen, which
 * retries its checks until they pass or the timeout ends. onEachTick checks enforce rules on every
 * tick in between, such as no lost items and no partial batch in the output. Batch size comes
 * either from the BATCH_OF_FOUR traits or from an allocated passive node. The last test rewrites
 * saved NBT to check how extra gear is handled on load.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A Lead Furnace runs every lane on one Heat Core, and batches (Batch Size) smelt as whole lots.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class FurnaceBatchGameTests {
    /**
     * Position relative to the test structure; its east neighbour holds the chest in the migration
     * test.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    /**
     * A single prefix that adds 3 to BATCH_SIZE. The tests expect batches of four, so they assume
     * a base batch size of one.
     */
    private static final MachineTraits BATCH_OF_FOUR = new MachineTraits(
            Rarity.MAGIC,
            0,
            List.of(new MachineModifier(ModifierSlot.PREFIX, MachineStat.BATCH_SIZE, ModifierOperation.ADD, 3D)));

    private FurnaceBatchGameTests() {
    }

    /**
     * Every lane of a Lead Furnace smelts with the single Heat Core in its one Gear slot.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void leadFurnaceRunsEveryLaneOnOneHeatCore(GameTestHelper helper) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(
                helper,
                MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.LEAD).get(),
                FurnaceBlockEntity.class);
        MachineTestSupport.check(furnace.getGearInventory().getSlots() == 1, "The Lead Furnace should have one Gear slot");
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        // Lanes take their input in slots 0 to 3, and each lane's output is read from the slot
        // five higher (5 to 8).
        for (int lane = 0; lane < 4; lane++) {
            furnace.getInventory().setStackInSlot(0 + lane, new ItemStack(Items.POTATO));
        }
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));
        // Passes only once all four output slots hold baked potatoes, meaning a single core in the
        // one Gear slot served every lane.
        helper.succeedWhen(() -> {
            for (int lane = 0; lane < 4; lane++) {
                MachineTestSupport.check(
                        furnace.getInventory().getStackInSlot(5 + lane).is(Items.BAKED_POTATO),
                        "Lane " + (lane + 1) + " has not smelted yet; " + MachineTestSupport.describe(furnace));
            }
        });
    }

    /**
     * With a batch size of four, six potatoes finish as a batch of four and then the remaining
     * two: no item goes missing and the output never shows a partial batch.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void furnaceLaneSmeltsAWholeBatchAtOnce(GameTestHelper helper) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(
                helper,
                MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.STEEL).get(),
                FurnaceBlockEntity.class);
        furnace.setMachineTraits(BATCH_OF_FOUR);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        furnace.getInventory().setStackInSlot(0, new ItemStack(Items.POTATO, 6));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));
        net.neoforged.neoforge.items.ItemStackHandler inventory = furnace.getInventory();
        // With 6 potatoes and a batch of 4, the only valid states are 6/0, then 2/4, then 0/6.
        // Input is read from slot 0 alone, so a running batch must also stay counted there until
        // it finishes.
        helper.onEachTick(() -> {
            int input = inventory.getStackInSlot(0).getCount();
            int output = inventory.getStackInSlot(5).getCount();
            MachineTestSupport.check(input + output == 6,
                    "Items went missing: " + input + " in, " + output + " out");
            MachineTestSupport.check(output == 0 || output == 4 || output == 6,
                    "The lane smelted " + output + " items, not whole batches");
        });
        helper.succeedWhen(() -> MachineTestSupport.check(
                inventory.getStackInSlot(5).getCount() == 6,
                "The batches have not finished; " + MachineTestSupport.describe(furnace)));
    }

    /**
     * Dense Batching waits for the full lot: three potatoes never start smelting. Once a fourth
     * arrives, all four smelt together.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void denseBatchingWaitsForAFullBatch(GameTestHelper helper) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(
                helper,
                MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.STEEL).get(),
                FurnaceBlockEntity.class);
        // Allocates every node from the Furnace start to dense_batching. No batch traits are set
        // here, so the lot of four comes from the passive alone.
        String start = MachineMasteryFamily.FURNACE.startNodeId();
        java.util.List<String> path = MegaPassiveTree
                .allocationPath(node -> node.id().equals(start), MegaPassiveTree.node("dense_batching"))
                .stream()
                .map(MegaPassiveNode::id)
                .toList();
        MachineTestSupport.check(!path.isEmpty(), "Dense Batching is unreachable from the Furnace start");
        furnace.setMachineProgression(new MachineProgressionState(
                MachineProgressionState.xpForLevel(100), 0, 100, path, start, java.util.List.of(), false));
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        net.neoforged.neoforge.items.ItemStackHandler inventory = furnace.getInventory();
        inventory.setStackInSlot(0, new ItemStack(Items.POTATO, 3));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        // After 400 ticks with only three potatoes, the lane must show no output and zero
        // progress. The slot is then replaced with a stack of four, not topped up by one.
        helper.runAfterDelay(400, () -> {
            MachineTestSupport.check(inventory.getStackInSlot(5).isEmpty(),
                    "A short batch started; " + MachineTestSupport.describe(furnace));
            MachineTestSupport.check(furnace.machineInfo().progress() == 0, "A short batch made progress; "
                    + MachineTestSupport.describe(furnace));
            inventory.setStackInSlot(0, new ItemStack(Items.POTATO, 4));
        });
        // This runs from the first tick, so it covers both the waiting phase and the full batch;
        // output may only read 0 or 4.
        helper.onEachTick(() -> {
            int output = inventory.getStackInSlot(5).getCount();
            MachineTestSupport.check(output == 0 || output == 4,
                    "The lane smelted " + output + " items, not one full batch");
        });
        helper.succeedWhen(() -> MachineTestSupport.check(
                inventory.getStackInSlot(5).getCount() == 4,
                "The full batch has not finished; " + MachineTestSupport.describe(furnace)));
    }

    /**
     * A batch is whole crafts: seven copper and two tin make two crafts, eight bronze in one go,
     * and the spare copper ingot stays unprocessed.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void alloyFurnaceBatchesWholeRecipeSets(GameTestHelper helper) {
        AlloyFurnaceBlockEntity furnace = MachineTestSupport.place(
                helper,
                MACHINE,
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.TITANIUM).get(),
                AlloyFurnaceBlockEntity.class);
        // Batch size four, but the two tin ingots allow only two crafts. The expected results (8
        // bronze, 1 copper left) work out to 3 copper, 1 tin and 4 bronze per craft.
        furnace.setMachineTraits(BATCH_OF_FOUR);
        net.neoforged.neoforge.items.ItemStackHandler gear = furnace.getGearInventory();
        // Gear slot 0 takes the Heat Core and slot 1 the Alloy Crucible.
        gear.setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        gear.setStackInSlot(
                1, new ItemStack(ModItems.alloyCrucible(AlloyCrucibleMaterial.TITANIUM).get()));
        net.neoforged.neoforge.items.ItemStackHandler process = furnace.getProcessInventory();
        process.setStackInSlot(0, new ItemStack(Items.COPPER_INGOT, 7));
        process.setStackInSlot(1, new ItemStack(item("tin_ingot"), 2));
        process.setStackInSlot(2, new ItemStack(Items.CHARCOAL, 2));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));
        helper.onEachTick(() -> {
            // Output slot 4 may only jump from 0 to 8, so both crafts must land together.
            int output = process.getStackInSlot(4).getCount();
            MachineTestSupport.check(output == 0 || output == 8, "The furnace made " + output
                    + " bronze, not one batch of two crafts");
        });
        helper.succeedWhen(() -> {
            MachineTestSupport.check(
                    process.getStackInSlot(4).is(item("bronze_ingot")), "No bronze yet");
            // 7 copper minus 2 crafts of 3 leaves exactly one ingot in slot 0.
            MachineTestSupport.check(process.getStackInSlot(0).getCount() == 1,
                    "The spare copper ingot should stay; found "
                            + process.getStackInSlot(0));
        });
    }

    /**
     * A Lead Furnace saved with four Heat Cores in its gear keeps the first and moves the other
     * three out into the neighbouring chest.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void legacyLeadFurnaceMovesExtraHeatCoresOut(GameTestHelper helper) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(
                helper,
                MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.LEAD).get(),
                FurnaceBlockEntity.class);
        // The chest to the east is where the extra cores are expected to go.
        helper.setBlock(MACHINE.east(), net.minecraft.world.level.block.Blocks.CHEST);
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        net.neoforged.neoforge.items.ItemStackHandler legacyGear = new net.neoforged.neoforge.items.ItemStackHandler(4);
        for (int slot = 0; slot < 4; slot++) {
            legacyGear.setStackInSlot(slot, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        }
        // Saves the real furnace, swaps in a four-slot gear list under the "GearInventory" key,
        // and reloads, so the load path sees four cores while the machine has one Gear slot.
        CompoundTag tag = furnace.saveWithFullMetadata(registries);
        tag.put("GearInventory", legacyGear.serializeNBT(registries));
        furnace.loadWithComponents(tag, registries);

        // Checked right after loading, before any tick, so the first core must be kept during the
        // load itself.
        MachineTestSupport.check(furnace.getGearInventory().getStackInSlot(0).is(ModItems.heatCore(HeatCoreMaterial.STEEL).get()),
                "The first Heat Core should keep the Gear slot");
        net.minecraft.world.Container chest =
                (net.minecraft.world.Container) helper.getBlockEntity(MACHINE.east());
        // Polled because the cores may reach the chest on a later tick; all chest slots are
        // summed, so their order in the chest does not matter.
        helper.succeedWhen(() -> {
            int moved = 0;
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                moved += chest.getItem(slot).getCount();
            }
            MachineTestSupport.check(moved == 3, "Expected 3 Heat Cores in the chest, found " + moved);
        });
    }

    /**
     * Looks an item up in the cyvazo namespace. An unregistered id gives the registry's default
     * item rather than null.
     */
    private static net.minecraft.world.item.Item item(String id) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("cyvazo", id));
    }
}
