// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (the game is not available here).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: slots shown to a player, with the stack the cursor carries. Clicks move stacks as the
 * game does for left and right pickup clicks and shift-clicks.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            int index = i;
            addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    return data.get(index);
                }

                @Override
                public void set(int value) {
                    data.set(index, value);
                }
            });
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Sends changes to the client; both sides share the menu here. */
    public void broadcastChanges() {
    }

    /**
     * The cursor stack always goes back into the inventory here, while the game drops it instead
     * when the player is dead or has disconnected.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** A button press sent from the screen; answers whether it was handled. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Whether the menu's block is still the given block and the player within 8 blocks of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, net.minecraft.world.level.block.Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** A click on a slot (-999 is outside the window). */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Only pickup clicks and shift-clicks are handled, while the game also handles number-key
        // swaps, throws, clones, drag-placing and double-click collecting.
        if (type == ClickType.QUICK_MOVE) {
            if (slotId >= 0 && getSlot(slotId).mayPickup(player)) {
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(getSlot(slotId).getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            return;
        }
        if (slotId == -999) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0) {
            return;
        }
        Slot slot = getSlot(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int placed = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(placed));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int wanted = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                ItemStack taken = slot.remove(Math.min(wanted, inSlot.getMaxStackSize()));
                carried = taken;
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int room = slot.getMaxStackSize(carried) - inSlot.getCount();
                    int placed = Math.min(button == 0 ? carried.getCount() : 1, room);
                    if (placed > 0) {
                        ItemStack grown = inSlot.copyWithCount(inSlot.getCount() + placed);
                        carried.shrink(placed);
                        slot.setByPlayer(grown);
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack swapped = slot.remove(inSlot.getCount());
                    slot.setByPlayer(carried);
                    carried = swapped;
                }
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
        slot.setChanged();
    }

    /**
     * Moves a stack into the slots from start (inclusive) to end (exclusive): first onto matching
     * stacks, then into empty slots. Answers whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack inSlot = slot.getItem();
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(stack, inSlot) && slot.mayPlace(stack)) {
                    int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        stack.shrink(count);
                        slot.set(inSlot.copyWithCount(inSlot.getCount() + count));
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    int count = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                    if (count > 0) {
                        slot.set(stack.split(count));
                        moved = true;
                    }
                }
            }
        }
        return moved;
    }
}
