/*
 * A game test that loads a Job Chip into a Melter through its menu and waits until the chip's melt
 * objective is met. It builds a MELT order for 2000 of cyvazo:lubricant and puts the chip in the
 * mock player's first inventory slot. It opens the Melter menu, switches to tab 5, and quick-moves
 * the chip into the machine. It then activates the loaded order with WorkOrderOperations.perform
 * and checks how amounts are formatted as text. These checks all run before any water or
 * ingredients go in. Only after that does it fill the tank, insert items from the top, power the
 * machine, and wait for the first loaded order to report fulfilled.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.menu.MelterMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderOperations;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/** The Melter takes Job Chips and counts the fluid it melts toward them. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class MelterWorkOrderGameTests {
    private static final BlockPos MACHINE = new BlockPos(2, 2, 2);

    private MelterWorkOrderGameTests() {
    }

    /** A chip loaded through the Orders tab is fulfilled by melting the fluid it asks for. */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void meltsCountTheirFluid(GameTestHelper helper) {
        // The machine sits one block higher than in the visual tests, at MACHINE.
        MelterBlockEntity melter = MachineTestSupport.place(helper, MACHINE, ModBlocks.MELTER.get(),
                MelterBlockEntity.class);
        // Gear slot 0 takes the heat core and slot 1 the crush head; no pump, servo or cell is
        // installed.
        melter.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        melter.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.crushHead(CrushHeadMaterial.TITANIUM).get()));

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A Job Chip to melt 2000 mB of Lubricant.
        WorkOrder lubricant = new WorkOrder("melter", 1,
                new WorkObjective(CyvaZo.id("lubricant"),
                        new WorkPart(WorkObjectiveType.MELT, WorkFilter.ITEM, 0, "cyvazo:lubricant", 2000L)),
                4, 0, 100, 0);
        // MachineTraits.EMPTY gives the chip no rolled conditions, so only the order itself shapes
        // the job.
        player.getInventory().setItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(), lubricant, MachineTraits.EMPTY));

        // The menu is created directly with window id 1 for the mock player, not opened through a
        // block interaction.
        MelterMenu menu = (MelterMenu) melter.createMenu(1, player.getInventory(), player);
        // Button id 1_000_005 should select tab 5. clickMenuButton must report the click as
        // handled, and selectedTab() must read 5 afterwards.
        MachineTestSupport.check(menu.clickMenuButton(player, 1_000_005) && menu.selectedTab() == 5,
                "The Melter menu did not open the Orders tab");
        // Shift-click the chip from the player's first inventory slot into the machine
        for (int i = 0; i < menu.slots.size() - 3; i++) {
            // The loop stops before the menu's last three slots. It finds the menu index of the
            // player's inventory slot 0 and quick-moves the chip from there into the machine.
            Slot slot = menu.getSlot(i);
            if (slot.container == player.getInventory() && slot.getContainerSlot() == 0) menu.quickMoveStack(player, i);
        }
        // A freshly loaded order is expected to be inactive (-1). The && chain runs "activate" on
        // index "0" only if exactly one order loaded, and then expects that order to be active.
        MachineTestSupport.check(melter.workOrders().orders().size() == 1 && melter.workOrders().active() == -1
                        && WorkOrderOperations.perform(player, melter, "activate", "0")
                        && melter.workOrders().active() == 0,
                "The Melter did not load its chip: " + melter.workOrders());
        // The job text shows its amount in SI form.
        MachineTestSupport.check(JobChipItem.objectiveText(lubricant.objective()).getString().contains("2 B of"),
                "The job text lost its amount in SI form: "
                        + JobChipItem.objectiveText(lubricant.objective()).getString());
        // Fluid amounts read in mB or B without trailing zeros; other amounts stay plain.
        MachineTestSupport.check(JobChipItem.amountText(WorkObjectiveType.MELT, 250L).equals("250 mB")
                        && JobChipItem.amountText(WorkObjectiveType.MELT, 32_000L).equals("32 B")
                        && JobChipItem.amountText(WorkObjectiveType.MELT, 22_500L).equals("22.5 B")
                        && JobChipItem.amountText(WorkObjectiveType.CRUSH, 32_000L).equals("32000"),
                "Fluid amounts are not in SI form");

        melter.getInputTank().fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        // Items go in through the handler for the top face, the way an inserter above the machine
        // would supply them.
        IItemHandler top = melter.getItemHandler(Direction.UP);
        insert(top, new ItemStack(Items.HONEY_BOTTLE, 2));
        insert(top, new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("plant_reagent")), 4));
        MachineTestSupport.powerEachTick(helper, melter.getEnergyStorage(null));
        helper.succeedWhen(() -> {
            // The empty check guards getFirst(), which would throw on an empty list. A missing
            // order becomes null and fails the check below.
            LoadedWorkOrder job = melter.workOrders().orders().isEmpty() ? null
                    : melter.workOrders().orders().getFirst();
            // The failure message adds the order list and the machine description, so a timeout
            // shows where the melt stalled.
            MachineTestSupport.check(job != null && job.fulfilled(),
                    "Waiting for 2000 mB of Lubricant: " + melter.workOrders() + "; "
                            + MachineTestSupport.describe(melter));
        });
    }

    /** Offers the stack to each slot in turn, from slot 0, until all of it is inserted. */
    private static void insert(IItemHandler handler, ItemStack stack) {
        // insertItem with simulate false returns whatever the slot did not take, and that
        // remainder is offered to the next slot. Anything still left when the slots run out is
        // dropped without an error.
        for (int i = 0; i < handler.getSlots() && !stack.isEmpty(); i++) {
            stack = handler.insertItem(i, stack, false);
        }
    }
}
