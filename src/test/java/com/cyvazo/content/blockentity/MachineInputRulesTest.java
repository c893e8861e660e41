/*
 * One test boots the game and sets five mod machines in a row, starting at (100,1,100) and going
 * east two blocks at a time. It checks what each one accepts. The Melter's tank refuses lava, and
 * a primitive furnace takes coal into its fuel slot through a side. The Wooden Dehumidifier's top
 * refuses sticks, and an empty-handed player turning a Hand Crank starts a Crude Recycler. A
 * Corrosion Cell menu will not quick-move cobblestone into its sludge slot. Every check reads the
 * state straight after the action, and the level is never ticked.
 */
package com.cyvazo.content.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.menu.CorrosionCellMenu;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** What machines take in play: only what they can work, by automation and by a player's hand. */
class MachineInputRulesTest {
    @Test
    void machinesTakeOnlyWhatTheyWork() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        BlockPos melterPos = new BlockPos(100, 1, 100);
        level.setBlock(melterPos, ModBlocks.MELTER.get().defaultBlockState(), Block.UPDATE_ALL);
        MelterBlockEntity melter = (MelterBlockEntity) level.getBlockEntity(melterPos);
        // fill returns the amount taken, so 0 means none of the 1000 mB was accepted, even with
        // EXECUTE.
        assertEquals(0, melter.getInputTank().fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE));

        // A Stage 0 furnace takes coal for its fire through a side face.
        BlockPos furnacePos = melterPos.east(2);
        level.setBlock(furnacePos, ModBlocks.furnaceChassis(FurnaceChassisMaterial.PRIMITIVE).get().defaultBlockState(),
                Block.UPDATE_ALL);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.getBlockEntity(furnacePos);
        IItemHandler side = furnace.getItemHandler(Direction.EAST);
        ItemStack coal = new ItemStack(Items.COAL, 8);
        // Each slot is tried in turn with the remainder left from the last one, because insertItem
        // returns whatever did not fit.
        for (int slot = 0; slot < side.getSlots(); slot++) {
            coal = side.insertItem(slot, coal, false);
        }
        assertTrue(coal.isEmpty());
        // The null-side handler sees the whole inventory, and there all 8 coal sit in
        // SLOT_CELL_OR_FUEL.
        assertEquals(8, furnace.getItemHandler(null).getStackInSlot(FurnaceBlockEntity.SLOT_CELL_OR_FUEL).getCount());

        BlockPos dehumidifierPos = melterPos.east(4);
        level.setBlock(dehumidifierPos, ModBlocks.WOODEN_DEHUMIDIFIER.get().defaultBlockState(), Block.UPDATE_ALL);
        WoodenDehumidifierBlockEntity dehumidifier = (WoodenDehumidifierBlockEntity) level.getBlockEntity(dehumidifierPos);
        // insertItem returns the remainder, so getting all 4 sticks back means the top face took
        // none.
        assertEquals(4, dehumidifier.getItemHandler(Direction.UP).insertItem(0, new ItemStack(Items.STICK, 4), false).getCount());

        // A player's empty hand turns the Hand Crank on a Crude Recycler.
        BlockPos recyclerPos = melterPos.east(6);
        level.setBlock(recyclerPos, ModBlocks.componentRecycler(ComponentRecyclerChassis.CRUDE).get().defaultBlockState(),
                Block.UPDATE_ALL);
        level.setBlock(recyclerPos.above(), ModBlocks.HAND_CRANK.get().defaultBlockState(), Block.UPDATE_ALL);
        ComponentRecyclerBlockEntity recycler = (ComponentRecyclerBlockEntity) level.getBlockEntity(recyclerPos);
        // The flint crush head, looked up by its id, goes into process slot 0 as work for the
        // recycler.
        recycler.getProcessInventory().setStackInSlot(0, new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("flint_crush_head"))));
        ServerPlayer player = new ServerPlayer(level);
        BlockPos crank = recyclerPos.above();
        // The hit is the crank's top face at its centre, with an empty main hand. consumesAction()
        // confirms the use was handled.
        assertTrue(player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(crank), Direction.UP, crank, false)).consumesAction());
        // Turning the crank alone is enough for the recycler to report that it is running.
        assertTrue(recycler.currentVisualState().running());

        // A shift-clicked cobblestone finds no slot in a Corrosion Cell: its sludge slot takes only what the cell makes.
        BlockPos cellPos = melterPos.east(8);
        level.setBlock(cellPos, ModBlocks.CORROSION_CELL.get().defaultBlockState(), Block.UPDATE_ALL);
        CorrosionCellBlockEntity cell = (CorrosionCellBlockEntity) level.getBlockEntity(cellPos);
        CorrosionCellMenu menu = new CorrosionCellMenu(0, player.getInventory(), cell, cell.getMenuData());
        player.getInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 16));
        // The cobblestone sits in player inventory slot 0, which is the first hotbar slot. In a
        // menu that ends with the player's slots, that is index size() − 9.
        menu.quickMoveStack(player, menu.slots.size() - 9);
        // Slot 2 is the sludge slot, and it must still be empty after the quick move.
        assertTrue(cell.getProcessInventory().getStackInSlot(2).isEmpty());
    }
}
