/*
 * Checks that an Alloy Furnace counts its own alloy crafts toward a loaded job chip. The test fits
 * a Titanium furnace with its gear and gives a mock player two chips. It opens the menu's Orders
 * tab and shift-clicks each chip through it, checking that only the furnace's own chip loads, and
 * then activates that chip. It then stocks the process inventory, powers the furnace each tick and
 * waits until the order is fulfilled. The shiftClick helper maps a player inventory slot to the
 * menu slot that shows it.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.menu.AlloyFurnaceMenu;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/** An Alloy Furnace job chip is fulfilled by the alloy crafts themselves. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AlloyFurnaceWorkOrderGameTests {
    /**
     * Position relative to the test structure; every furnace in this class is placed here.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private AlloyFurnaceWorkOrderGameTests() {}

    /**
     * The 3000-tick timeout bounds the wait in succeedWhen at the end: if the job is not fulfilled
     * by then, the test fails.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 3000)
    public static void alloyCraftsCountTowardTheirJob(GameTestHelper helper) {
        AlloyFurnaceBlockEntity furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.TITANIUM).get(),
                AlloyFurnaceBlockEntity.class);
        // Gear slot 0 takes the heat core and slot 1 the crucible, both Titanium to match the
        // chassis.
        ItemStackHandler gear = furnace.getGearInventory();
        gear.setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        gear.setStackInSlot(1, new ItemStack(ModItems.alloyCrucible(AlloyCrucibleMaterial.TITANIUM).get()));

        // A survival mock player carries the chips, so they go through the menu as a real player's
        // items would.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two chips: the bronze the test burns, and a crush job that must not load.
        WorkOrder bronze = new WorkOrder("alloy_furnace", 1, new WorkObjective(CyvaZo.id("bronze"),
                new WorkPart(WorkObjectiveType.ALLOY, WorkFilter.ITEM, 0, "cyvazo:bronze_ingot", 4)),
                4, 0, 100, 0);
        // Its machine id "crusher" does not match this furnace, so this chip is the one that must
        // be refused.
        WorkOrder crusher = new WorkOrder("crusher", 1, new WorkObjective(CyvaZo.id("crush"),
                new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.ANY, 0, "", 10)),
                4, 0, 100, 0);
        // The Crusher chip sits in inventory slot 0 and the Bronze chip in slot 1, so the first
        // shift-click tries the wrong chip.
        player.getInventory().setItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(), crusher, MachineTraits.EMPTY));
        player.getInventory().setItem(1, JobChipItem.of(ModItems.JOB_CHIP.get(), bronze, MachineTraits.EMPTY));

        // Container id 1 is arbitrary; the menu is built straight from the block entity, with no
        // screen opened.
        AlloyFurnaceMenu menu = (AlloyFurnaceMenu) furnace.createMenu(1, player.getInventory(), player);
        // The Orders tab of this machine.
        MachineTestSupport.check(menu.clickMenuButton(player, 1000005)
                        && menu.selectedTab() == 5, "The Alloy Furnace menu did not open the Orders tab");
        // Shift-clicks inventory slot 0, the Crusher chip.
        shiftClick(menu, player, 0);
        // A furnace runs its own orders; a Crusher chip stays in the
        // inventory.
        MachineTestSupport.check(furnace.workOrders().isEmpty(),
                "The Alloy Furnace loaded a Crusher chip");
        // The Bronze chip loads inactive, so active() stays -1 until the "activate" operation
        // picks order index 0.
        shiftClick(menu, player, 1);
        MachineTestSupport.check(furnace.workOrders().orders().size() == 1
                        && furnace.workOrders().active() == -1
                        && WorkOrderOperations.perform(player, furnace, "activate", "0")
                        && furnace.workOrders().active() == 0,
                "The Alloy Furnace did not load its chip: " + furnace.workOrders());
        // The Orders view should list exactly the one loaded chip; the refused Crusher chip must
        // not appear.
        MachineTestSupport.check(menu.workOrderView().slots().size() == 1,
                "The Alloy Furnace did not sync its chip to the Orders tab");

        ItemStackHandler process = furnace.getProcessInventory();
        // Slots 0 and 1 take the alloy inputs. The part counts up to 4 cyvazo:bronze_ingot, and
        // the final check passes only once the order reports fulfilled.
        process.setStackInSlot(0, new ItemStack(Items.COPPER_INGOT, 3));
        process.setStackInSlot(1, new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id("tin_ingot")), 1));
        process.setStackInSlot(2, new ItemStack(Items.CHARCOAL, 1)); // the fuel
        // The furnace is given energy every tick, so the run never stalls for lack of power.
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        // succeedWhen runs this block again each tick until it finishes without a failed check, or
        // the timeout ends the test.
        helper.succeedWhen(() -> {
            // The empty-list guard is needed because getFirst on an empty list throws instead of
            // returning null.
            LoadedWorkOrder job = furnace.workOrders().orders().isEmpty()
                    ? null : furnace.workOrders().orders().getFirst();
            // A fulfilled order also clears the active index back to -1, so both are required.
            MachineTestSupport.check(job != null && job.fulfilled()
                            && furnace.workOrders().active() == -1,
                    "Waiting for the Bronze craft to finish the job: " + furnace.workOrders()
                            + "; " + MachineTestSupport.describe(furnace));
        });
    }

    /**
     * Scans the menu slots for the one whose container is the player's inventory and whose
     * container slot is inventorySlot. If none matches, nothing moves and the next check fails
     * instead.
     */
    private static void shiftClick(AlloyFurnaceMenu menu, Player player, int inventorySlot) {
        // The last three slots of the menu are not inventory slots.
        for (int index = 0; index < menu.slots.size() - 3; index++) {
            Slot slot = menu.getSlot(index);
            if (slot.container == player.getInventory()
                    && slot.getContainerSlot() == inventorySlot) {
                // Returns after the first match, so each call moves at most one stack.
                menu.quickMoveStack(player, index);
                return;
            }
        }
    }
}
