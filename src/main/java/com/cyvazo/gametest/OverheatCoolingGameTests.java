/*
 * Game tests that give a freshly placed machine leftover heat above a recipe's overheat line and
 * watch it work. Each test places the machine, fills its gear and input slots, rewrites the saved
 * temperature through withSaved, and supplies power every tick. A per-tick check rejects any
 * malformed ingot in the output and any progress while heat is above the line. succeedWhen polls
 * until the expected product appears or the 1,200-tick timeout ends the test.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Machines that start with leftover heat must cool below the recipe's overheat line before
 * working, so nothing malformed comes out.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class OverheatCoolingGameTests {
    /** Starting heat, well above the iron plate and lead overheat lines. */
    private static final int LEFTOVER_HEAT = 1750;
    /** Overheat line for pressing an iron plate. */
    private static final int IRON_PLATE_OVERHEAT = 1210;
    /** Overheat line for smelting lead. */
    private static final int LEAD_OVERHEAT = 1265;

    private OverheatCoolingGameTests() {
    }

    /** The press must cool below the iron plate line before pressing, and never fail a plate. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void steelPressCoolsLeftoverHeatBeforePressing(GameTestHelper helper) {
        // Gear slots 0 to 2 hold the Titanium heat core, the Steel servo and the plate mold, and
        // two iron ingots go into process slot 0. Slot 1 of the process inventory is read as the
        // output.
        MetalPressBlockEntity press = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.METAL_PRESS.get(), MetalPressBlockEntity.class);
        press.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        press.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        press.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.PLATE_MOLD.get()));
        press.getProcessInventory().setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 2));
        // Sets the saved Temperature under the Heat compound to 1750, the LEFTOVER_HEAT figure,
        // which is 540 above the 1210 iron plate line.
        withSaved(helper, press, tag -> tag.getCompound("Heat").putDouble("Temperature", 1750.0));
        MachineTestSupport.powerEachTick(helper, press.getEnergyStorage(null));

        helper.onEachTick(() -> {
            ItemStack output = press.getProcessInventory().getStackInSlot(1);
            check(!output.is(ModItems.MALFORMED_INGOT.get()),
                    "The press failed a plate at leftover heat; " + MachineTestSupport.describe(press));
            // Progress is allowed only at or below 1210. At the starting 1750, progress must stay
            // 0; once heat reaches 1210 or less, the press may advance.
            check(press.machineInfo().progress() == 0 || press.machineInfo().heat() <= IRON_PLATE_OVERHEAT,
                    "The press worked above the iron overheat line; " + MachineTestSupport.describe(press));
        });
        helper.succeedWhen(() -> check(
                press.getProcessInventory().getStackInSlot(1).is(item("iron_plate")),
                "No iron plate yet; " + MachineTestSupport.describe(press)));
    }

    /** A furnace lane must cool below the lead line before smelting, and never fail an ingot. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void furnaceLaneCoolsLeftoverHeatBeforeSmelting(GameTestHelper helper) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(helper, new BlockPos(2, 1, 2),
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.TITANIUM).get(), FurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        // Two lead dust go into inventory slot 0; slot 5 of the same inventory is read as the
        // output below.
        furnace.getInventory().setStackInSlot(0, new ItemStack(item("lead_dust"), 2));
        // Only the first entry of the HeatLanes list is heated, to 1750, which is 485 above the
        // 1265 lead line.
        withSaved(helper, furnace, tag -> tag.getList("HeatLanes", 10).getCompound(0).putDouble("Temperature", 1750.0));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        IItemHandler inventory = furnace.getInventory();
        helper.onEachTick(() -> {
            ItemStack output = inventory.getStackInSlot(5);
            check(!output.is(ModItems.MALFORMED_INGOT.get()),
                    "The furnace failed a smelt at leftover heat; " + MachineTestSupport.describe(furnace));
            // Same rule as the press, with the lead line: any nonzero progress while heat is above
            // 1265 fails that tick.
            check(furnace.machineInfo().progress() == 0 || furnace.machineInfo().heat() <= LEAD_OVERHEAT,
                    "The furnace smelted above the lead overheat line; " + MachineTestSupport.describe(furnace));
        });
        helper.succeedWhen(() -> check(inventory.getStackInSlot(5).is(item("lead_ingot")),
                "No lead ingot yet; " + MachineTestSupport.describe(furnace)));
    }

    private static Item item(String id) {
        // Items are looked up by id in the cyvazo namespace.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cyvazo", id));
    }

    /**
     * Round-trips the machine through its saved form: save with full metadata, let the caller edit
     * the tag, then load the edited tag back. This lets a test change values reachable only
     * through saved data.
     */
    private static void withSaved(GameTestHelper helper, BlockEntity machine,
                                  Consumer<CompoundTag> edit) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // Saving comes first so the edit starts from the machine's current gear and inventory, and
        // loading the tag back keeps them.
        CompoundTag tag = machine.saveWithFullMetadata(registries);
        edit.accept(tag);
        machine.loadWithComponents(tag, registries);
    }
}
