/*
 * Two tests share one booted level. In the first, a Crude Metal Press has a steel Heat Core and a
 * Plate Mold in its gear, iron ingots as input, and a Malformed Ingot already in its output. It
 * must report STATUS_OUTPUT_FULL in its menu data. In the second, a furnace loads a save whose
 * GearInventory holds two heat cores and is saved again with no tick. That save is loaded into a
 * second furnace under a chest, and on its first tick the titanium core must end up in the chest.
 */
package com.cyvazo.content.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What machines put out, and what they keep, in play. */
class MachineOutputRulesTest {
    private static ServerLevel level;

    @BeforeAll
    static void boot() throws Exception {
        level = StandInLauncher.boot(false).server().overworld();
    }

    /** A plate pressing can't land on Malformed Ingots, so the press waits as output full. */
    @Test
    void aTrayOfAnotherKindStallsThePress() {
        // This test works at (300,1,300). The furnace test uses z 304 and z 307 on the same x.
        BlockPos pos = new BlockPos(300, 1, 300);
        level.setBlock(pos, ModBlocks.CRUDE_METAL_PRESS.get().defaultBlockState(), Block.UPDATE_ALL);
        MetalPressBlockEntity press = (MetalPressBlockEntity) level.getBlockEntity(pos);
        // Gear slot 0 gets the steel Heat Core and gear slot 2 the Plate Mold, the setup for
        // pressing plates.
        press.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        press.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.PLATE_MOLD.get()));
        press.getProcessInventory().setStackInSlot(MetalPressBlockEntity.SLOT_INPUT, new ItemStack(Items.IRON_INGOT, 4));
        // The output slot already holds a different item, so a plate has nowhere to stack.
        press.getProcessInventory().setStackInSlot(MetalPressBlockEntity.SLOT_OUTPUT,
                new ItemStack(ModItems.MALFORMED_INGOT.get()));
        // No tick runs before this read, so the status must already match the slots as they were
        // set.
        assertEquals(MetalPressBlockEntity.STATUS_OUTPUT_FULL,
                press.getMenuData().get(MetalPressBlockEntity.DATA_STATUS));
    }

    /** Heat Cores a legacy save held in extra Gear slots survive a save made before the first tick. */
    @Test
    void legacyHeatCoresOutliveASaveBeforeTheFirstTick() {
        HolderLookup.Provider registries = level.registryAccess();
        BlockPos first = new BlockPos(300, 1, 304);
        level.setBlock(first, ModBlocks.furnaceChassis(FurnaceChassisMaterial.PRIMITIVE).get().defaultBlockState(),
                Block.UPDATE_ALL);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.getBlockEntity(first);
        // The test starts from a real save of a fresh furnace, so every key other than
        // GearInventory stays valid.
        CompoundTag legacy = furnace.saveWithoutMetadata(registries);
        // A two-slot gear inventory holds steel in slot 0 and titanium in slot 1.
        ItemStackHandler legacyGear = new ItemStackHandler(2);
        legacyGear.setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        legacyGear.setStackInSlot(1, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        // This overwrites the saved GearInventory with the two-core inventory.
        legacy.put("GearInventory", legacyGear.serializeNBT(registries));
        furnace.loadWithComponents(legacy, registries);
        // This save is taken straight after loading, before any tick, so both cores must survive
        // in it for the check below to pass.
        CompoundTag resaved = furnace.saveWithoutMetadata(registries);

        // Loaded again beside a chest, the furnace moves the extra core out on its first tick.
        BlockPos second = new BlockPos(300, 1, 307);
        level.setBlock(second, ModBlocks.furnaceChassis(FurnaceChassisMaterial.PRIMITIVE).get().defaultBlockState(),
                Block.UPDATE_ALL);
        // The chest sits directly above the second furnace, as the target for the core that is
        // moved out.
        level.setBlock(second.above(), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.getBlockEntity(second).loadWithComponents(resaved, registries);
        level.tick();
        // The chest is read from its DOWN face, the face turned toward the furnace.
        IItemHandler chest = level.getCapability(Capabilities.ItemHandler.BLOCK, second.above(), Direction.DOWN);
        // The titanium core, which sat in legacy gear slot 1, is the one found in the chest's
        // first slot.
        assertEquals(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get(), chest.getStackInSlot(0).getItem());
    }
}
