package com.cyvazo.content.menu;

import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.cable.CableConnectorMode;
import com.cyvazo.content.cable.UniversalConnector;
import com.cyvazo.content.item.EnergyConnectorItem;
import com.cyvazo.content.item.FluidConnectorItem;
import com.cyvazo.content.item.ItemConnectorItem;
import com.cyvazo.content.registry.ModMenus;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A Universal Connector's settings, on a plate or on a cable's face. Slot order is the module
 * slots 0-8 (energy rows 0-2, item rows 3-5, fluid rows 6-8, as the connector's inventory has
 * them), the item rows' ghost filters 9-11, player inventory 12-38 and hotbar 39-47.
 *
 * <p>Buttons: {@link #buttonId(int, int, int)} of a kind ({@link #KIND_ENERGY}, {@link #KIND_ITEM},
 * {@link #KIND_FLUID}), a row (0-2) and an action ({@link #ACTION_TOGGLE_MODE},
 * {@link #ACTION_CHANNEL_UP}, {@link #ACTION_CHANNEL_DOWN}, {@link #ACTION_CYCLE_ATTACH_AS}), that is
 * {@code (kind * 3 + row) * 4 + action}, ids 0-35. A ghost filter takes a copy of the carried stack
 * (an Advanced Item Filter brings its settings) and clears with an empty hand.
 */
public class UniversalConnectorMenu extends AbstractContainerMenu {
    public static final int KIND_ENERGY = 0;
    public static final int KIND_ITEM = 1;
    public static final int KIND_FLUID = 2;
    /** INPUT becomes OUTPUT and back. */
    public static final int ACTION_TOGGLE_MODE = 0;
    public static final int ACTION_CHANNEL_UP = 1;
    /** Lowers the channel, never below 0. */
    public static final int ACTION_CHANNEL_DOWN = 2;
    /** Steps the attach-as side through down, up, north, south, west, east. */
    public static final int ACTION_CYCLE_ATTACH_AS = 3;
    private static final int ACTIONS = 4;
    private static final int FILTER_START = UniversalConnector.SLOTS;
    private static final int PLAYER_START = FILTER_START + UniversalConnector.ROWS;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final ContainerData data;
    private final Direction face;
    private final @Nullable ContainerLevelAccess access;
    private final @Nullable UniversalConnectorAccess connector;

    /** Client side: the buffer holds the position and the face; slots and data arrive by sync. */
    public UniversalConnectorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, buffer.readBlockPos(), buffer.readEnum(Direction.class), null);
    }

    /** Server side, over the connector found at pos on that face; null only on the client. */
    public UniversalConnectorMenu(int id, Inventory inventory, BlockPos pos, Direction face,
            @Nullable UniversalConnectorAccess connector) {
        super(ModMenus.UNIVERSAL_CONNECTOR.get(), id);
        this.face = face;
        this.connector = connector;
        this.access = connector == null ? null : ContainerLevelAccess.create(inventory.player.level(), pos);
        this.data = connector == null ? new SimpleContainerData(UniversalConnectorBlockEntity.DATA_COUNT)
                : connector.menuData();
        checkContainerDataCount(data, UniversalConnectorBlockEntity.DATA_COUNT);
        ItemStackHandler modules = connector == null ? new ItemStackHandler(UniversalConnector.SLOTS) : connector.getInventory();
        ItemStackHandler filters = connector == null ? new ItemStackHandler(UniversalConnector.ROWS) : connector.getFilters();
        for (int kind = KIND_ENERGY; kind <= KIND_FLUID; kind++) {
            for (int row = 0; row < UniversalConnector.ROWS; row++) {
                addSlot(new MachineSlot(modules, kind * UniversalConnector.ROWS + row, 26, 20 + row * 18 + kind * 60)
                        .accepting(moduleKind(kind)).singleItem());
            }
        }
        for (int row = 0; row < UniversalConnector.ROWS; row++) {
            addSlot(new GhostFilterSlot(filters, row, 134, 80 + row * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 200 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 258));
        }
        addDataSlots(data);
    }

    /** The connector at pos on a face: a cable's, or a plate's (its facing side when the face has none). */
    public static @Nullable UniversalConnectorAccess connectorAt(Level level, BlockPos pos, Direction face) {
        if (level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            return cable.universalConnectorAccess(face);
        }
        if (level.getBlockEntity(pos) instanceof UniversalConnectorBlockEntity plate) {
            return plate.universalConnector(plate.hasUniversalConnector(face) ? face
                    : plate.getBlockState().getValue(UniversalConnectorBlock.FACING));
        }
        return null;
    }

    /** Opens the connector at pos on a face; false when there is none. */
    public static boolean open(Player player, BlockPos pos, Direction face) {
        UniversalConnectorAccess connector = connectorAt(player.level(), pos, face);
        if (connector == null) {
            return false;
        }
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.cyvazo.universal_connector");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player opener) {
                return new UniversalConnectorMenu(containerId, inventory, pos, face, connector);
            }
        }, buffer -> {
            buffer.writeBlockPos(pos);
            buffer.writeEnum(face);
        });
        return true;
    }

    /** The modules a row of a kind takes. */
    private static Predicate<ItemStack> moduleKind(int kind) {
        return switch (kind) {
            case KIND_ENERGY -> stack -> stack.getItem() instanceof EnergyConnectorItem;
            case KIND_ITEM -> stack -> stack.getItem() instanceof ItemConnectorItem;
            default -> stack -> stack.getItem() instanceof FluidConnectorItem;
        };
    }

    /** The menu button for an action on one row of a kind. */
    public static int buttonId(int kind, int row, int action) {
        return (kind * UniversalConnector.ROWS + row) * ACTIONS + action;
    }

    public Direction face() {
        return face;
    }

    /** The menu data index of a row's mode; its channel and attach-as side follow it. */
    private static int modeIndex(int kind, int row) {
        return switch (kind) {
            case KIND_ENERGY -> UniversalConnectorBlockEntity.dataEnergyModeIndex(row);
            case KIND_ITEM -> UniversalConnectorBlockEntity.dataItemModeIndex(row);
            default -> UniversalConnectorBlockEntity.dataFluidModeIndex(row);
        };
    }

    public CableConnectorMode mode(int kind, int row) {
        return CableConnectorMode.byOrdinal(data.get(modeIndex(kind, row)));
    }

    public int channel(int kind, int row) {
        return data.get(modeIndex(kind, row) + 1);
    }

    public Direction attachAs(int kind, int row) {
        return Direction.values()[Math.floorMod(data.get(modeIndex(kind, row) + 2), 6)];
    }

    /** The energy row's FE per tick cap, 0 without an Energy Connector. */
    public int energyRate(int row) {
        return data.get(UniversalConnectorBlockEntity.dataEnergyTransferRateIndex(row));
    }

    public int energyLastOutput(int row) {
        return data.get(UniversalConnectorBlockEntity.dataEnergyLastOutputIndex(row));
    }

    public int energyLastInput(int row) {
        return data.get(UniversalConnectorBlockEntity.dataEnergyLastInputIndex(row));
    }

    /** Whether the energy row has a target: storage on its attach-as side, or a source pushing into an INPUT row. */
    public boolean energyTargetReachable(int row) {
        return data.get(UniversalConnectorBlockEntity.dataEnergyTargetAccessIndex(row)) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        int action = id % ACTIONS;
        int kind = id / ACTIONS / UniversalConnector.ROWS;
        int row = id / ACTIONS % UniversalConnector.ROWS;
        if (id < 0 || kind > KIND_FLUID) {
            return false;
        }
        int mode = modeIndex(kind, row);
        switch (action) {
            case ACTION_TOGGLE_MODE -> data.set(mode, mode(kind, row) == CableConnectorMode.INPUT
                    ? CableConnectorMode.OUTPUT.ordinal() : CableConnectorMode.INPUT.ordinal());
            case ACTION_CHANNEL_UP -> data.set(mode + 1, channel(kind, row) + 1);
            case ACTION_CHANNEL_DOWN -> data.set(mode + 1, Math.max(0, channel(kind, row) - 1));
            default -> data.set(mode + 2, (attachAs(kind, row).ordinal() + 1) % 6);
        }
        return true;
    }

    /** A ghost filter takes a copy of the carried stack, or clears with an empty hand. */
    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId >= FILTER_START && slotId < PLAYER_START) {
            getSlot(slotId).set(getCarried().copyWithCount(1));
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    /** Modules go to the player; a player's module goes to the first free row of its kind. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem() || index >= FILTER_START && index < PLAYER_START) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < FILTER_START ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)
                : moveItemStackTo(stack, 0, FILTER_START, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    /** Closes once the connector is gone from its face or the player is more than 8 blocks away. */
    @Override
    public boolean stillValid(Player player) {
        return access == null || access.evaluate((level, pos) -> connectorAt(level, pos, face) == connector
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** An item row's filter sample: shows a copy, and a click never moves a real stack. */
    public static class GhostFilterSlot extends SlotItemHandler {
        public GhostFilterSlot(ItemStackHandler filters, int row, int x, int y) {
            super(filters, row, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
