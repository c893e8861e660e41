/*
 * Builds the Tool Bench's container menu: the bench's slots come first in index order, then the
 * player's three rows and hotbar, and a synced tab index decides which bench slots are active. The
 * client constructor reads the block position from the buffer and looks the bench up, while the
 * server passes it directly. Buttons either switch the tab or, on the server, run the bench's
 * apply step. Shift-clicking sends bench items to the player, and player items to the visible
 * tab's slots, one slot at a time.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.ToolBenchBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Tool Bench's panel. Menu slots 0-10 are the bench's slots in order, then the player's main
 * rows (11-37) and hotbar (38-46). Tab 0 (Build) shows the worktop and gear, tab 1 (Shelf) the
 * spare-part shelf; shift-click fills the visible tab's slots.
 */
public class ToolBenchMenu extends AbstractContainerMenu {
    public static final int TAB_BUILD = 0;
    public static final int TAB_SHELF = 1;
    /** Menu button that builds the tool; buttons {@code BUTTON_TAB + tab} switch tabs. */
    public static final int BUTTON_APPLY = 0;
    public static final int BUTTON_TAB = 1;
    /**
     * Player slots start right after the bench's slots, because the constructor adds the bench
     * slots first.
     */
    private static final int PLAYER_START = ToolBenchBlockEntity.SLOTS;
    private static final int PLAYER_END = PLAYER_START + 36;
    /**
     * Bench slot indices that belong on the Shelf tab. Any bench slot not listed here is shown on
     * the Build tab.
     */
    private static final int[] SHELF = {5, 6, 8, 9, 10};
    private static final int[] BUILD = {
            ToolBenchBlockEntity.TOOL, ToolBenchBlockEntity.HEAD, ToolBenchBlockEntity.ROD, ToolBenchBlockEntity.CELL,
            ToolBenchBlockEntity.TINY_ANVIL, ToolBenchBlockEntity.ENERGY_CONNECTOR};

    private final ToolBenchBlockEntity bench;
    private final ContainerLevelAccess access;
    /**
     * Starts at 0, which is TAB_BUILD. It is registered with addDataSlot, so a tab set on the
     * server reaches the client's slot visibility.
     */
    private final DataSlot selectedTab = DataSlot.standalone();

    public ToolBenchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, blockEntity(playerInventory, extraData.readBlockPos()));
    }

    public ToolBenchMenu(int containerId, Inventory playerInventory, ToolBenchBlockEntity bench) {
        super(ModMenus.TOOL_BENCH.get(), containerId);
        this.bench = bench;
        this.access = ContainerLevelAccess.create(bench.getLevel(), bench.getBlockPos());
        for (int slot = 0; slot < ToolBenchBlockEntity.SLOTS; slot++) {
            boolean shelf = isShelf(slot);
            // Shelf slots are laid out by their position in SHELF, and build slots by their own
            // index. For example, slot 8 is SHELF[2], so it sits at x = 8 + 2 * 18 = 44, y = 40.
            int column = shelf ? shelfIndex(slot) : slot;
            addSlot(new MachineSlot(bench.getInventory(), slot, 8 + column * 18, shelf ? 40 : 20,
                    () -> selectedTab.get() == (shelf ? TAB_SHELF : TAB_BUILD)));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        addDataSlot(selectedTab);
    }

    public int selectedTab() {
        return selectedTab.get();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids 1 and 2 choose Build and Shelf. Id 0 is handled below, and any other id is refused.
        if (id == BUTTON_TAB + TAB_BUILD || id == BUTTON_TAB + TAB_SHELF) {
            selectedTab.set(id - BUTTON_TAB);
            return true;
        }
        if (id == BUTTON_APPLY) {
            // Only the server builds the tool. broadcastChanges then sends the changed slots and
            // data at once, and the client just reports the button as handled.
            if (!player.level().isClientSide()) {
                bench.apply(player);
                broadcastChanges();
            }
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        if (index < PLAYER_START) {
            // With the reverse flag true, the stack fills the player slots from the hotbar end
            // backward.
            moved = moveItemStackTo(stack, PLAYER_START, PLAYER_END, true);
        } else {
            // The visible tab's slots, each single target tried in turn; its filter decides.
            moved = false;
            // Each target is a single-slot range, so that slot's own filter decides whether it
            // accepts the stack. Once the stack is empty, later targets are skipped, and |= keeps
            // moved true after any success.
            for (int target : selectedTab.get() == TAB_BUILD ? BUILD : SHELF) {
                moved |= !stack.isEmpty() && moveItemStackTo(stack, target, target + 1, false);
            }
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.TOOL_BENCH.get());
    }

    private static boolean isShelf(int slot) {
        return shelfIndex(slot) >= 0;
    }

    /**
     * A linear search that returns the slot's position in SHELF, or -1 for a build-tab slot.
     */
    private static int shelfIndex(int slot) {
        for (int i = 0; i < SHELF.length; i++) {
            if (SHELF[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    private static ToolBenchBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof ToolBenchBlockEntity bench) {
            return bench;
        }
        throw new IllegalStateException("Expected tool bench block entity at " + pos);
    }
}
