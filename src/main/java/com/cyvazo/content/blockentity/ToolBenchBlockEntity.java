/*
 * Keeps an eleven-slot part inventory for the bench block and builds a modular tool from a head, a
 * rod and an optional cell. The inventory's onContentsChanged hook ties the rest together. Each
 * write marks the entity dirty. Writes to the anvil or connector slot recompute the block's two
 * state flags. Writes to slots 0–2 push a block update, so clients receive the getUpdateTag data
 * that the renderer reads. On the server only, apply copies and identifies one of each part into
 * an assembly component on a new tool, clears the part slots and then places the tool. The
 * inventory is saved and loaded under the "Inventory" tag.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.ToolBenchBlock;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.EnergyConnectorItem;
import com.cyvazo.content.item.ModularToolItem;
import com.cyvazo.content.item.ToolHeadItem;
import com.cyvazo.content.item.ToolRodItem;
import com.cyvazo.content.menu.ToolBenchMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.tool.FieldToolAssembly;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Tool Bench's parts and gear. Slots: 0 the assembled tool, 1 a tool head, 2 a tool rod, 3 a
 * battery cell, 4 the Tiny Anvil, 5-6 and 8-10 a shelf for spare parts, 7 the Energy Connector.
 * Parts a player puts in are identified (the handler rolls them when a slot is set); automation
 * inserts leave them unidentified, and {@link #apply} identifies them as it builds the tool.
 */
public class ToolBenchBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SLOTS = 11;
    public static final int TOOL = 0;
    public static final int HEAD = 1;
    public static final int ROD = 2;
    public static final int CELL = 3;
    public static final int TINY_ANVIL = 4;
    public static final int ENERGY_CONNECTOR = 7;

    /**
     * The supplier reads level each time it is called, because level is still null while the
     * entity is being constructed.
     */
    private final ItemStackHandler inventory = new IdentifyingItemHandler(SLOTS, () -> level) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // The gear flags follow the slots however they were written, menu or direct.
            if (slot == TINY_ANVIL || slot == ENERGY_CONNECTOR) {
                updateGearState();
            }
            // Slots 0, 1 and 2 (tool, head, rod) are the ones the renderer draws, so a change to
            // the cell or the shelf does not send a client update.
            if (slot <= ROD) {
                syncToClients();
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return accepts(slot, stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Slots 0–4 and 7 hold one item each, while the shelf slots 5, 6, 8, 9 and 10 hold up
            // to 64; for example, slot 3 gives 1 and slot 9 gives 64.
            return slot == TINY_ANVIL || slot == ENERGY_CONNECTOR || slot <= CELL ? 1 : 64;
        }
    };

    public ToolBenchBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.TOOL_BENCH.get(), pos, blockState);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /** What each slot takes; the shelf takes any part. */
    public static boolean accepts(int slot, ItemStack stack) {
        // The default branch covers the shelf slots and also any index outside the named ones.
        return switch (slot) {
            case TOOL -> stack.getItem() instanceof ModularToolItem;
            case HEAD -> stack.getItem() instanceof ToolHeadItem;
            case ROD -> stack.getItem() instanceof ToolRodItem;
            case CELL -> stack.getItem() instanceof BatteryCellItem;
            case TINY_ANVIL -> stack.is(ModItems.TINY_ANVIL.get());
            case ENERGY_CONNECTOR -> stack.getItem() instanceof EnergyConnectorItem;
            default -> stack.getItem() instanceof ToolHeadItem || stack.getItem() instanceof ToolRodItem
                    || stack.getItem() instanceof BatteryCellItem;
        };
    }

    /**
     * Builds a tool from the head, rod and (optional) cell into the empty tool slot. The parts are
     * identified as they go onto the tool. Returns the outcome's translation key.
     */
    public String apply(Player player) {
        // Assembly happens only on the server; a client call just returns an error key.
        if (level == null || level.isClientSide()) {
            return "cyvazo.tool_bench.error.client";
        }
        if (!inventory.getStackInSlot(TOOL).isEmpty()) {
            return "cyvazo.tool_bench.error.tool_slot_occupied";
        }
        ItemStack head = inventory.getStackInSlot(HEAD);
        ItemStack rod = inventory.getStackInSlot(ROD);
        // The head must be a ToolHeadItem, because its family picks the tool item and its material
        // sets the tool component; the rod is only checked for presence.
        if (!(head.getItem() instanceof ToolHeadItem headItem) || rod.isEmpty()) {
            return "cyvazo.tool_bench.error.missing_parts";
        }
        ItemStack cell = inventory.getStackInSlot(CELL);
        ItemStack tool = new ItemStack(ModItems.modularTool(headItem.family()).get());
        // The parts are copied and identified before their slots are cleared; an empty cell slot
        // stores ItemStack.EMPTY in the assembly.
        tool.set(ModDataComponents.FIELD_TOOL_ASSEMBLY.get(), new FieldToolAssembly(identified(head), identified(rod),
                cell.isEmpty() ? ItemStack.EMPTY : identified(cell)));
        tool.set(DataComponents.TOOL, ModularToolItem.tool(headItem.material()));
        // Each clear fires onContentsChanged, so the head and rod clears sync clients and the cell
        // clear does not; the tool is set last, which syncs the finished tool.
        inventory.setStackInSlot(HEAD, ItemStack.EMPTY);
        inventory.setStackInSlot(ROD, ItemStack.EMPTY);
        inventory.setStackInSlot(CELL, ItemStack.EMPTY);
        inventory.setStackInSlot(TOOL, tool);
        return "cyvazo.tool_bench.success.assembled";
    }

    /** The tool on the worktop; the renderer draws it in place of the parts. */
    public ItemStack displayTool() {
        return inventory.getStackInSlot(TOOL);
    }

    public ItemStack displayHead() {
        return inventory.getStackInSlot(HEAD);
    }

    public ItemStack displayRod() {
        return inventory.getStackInSlot(ROD);
    }

    /**
     * Drops a copy of each non-empty stack at the block position and then empties the slot;
     * emptying slot 4 or 7 also runs updateGearState through the change hook.
     */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack.copy());
                inventory.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /** A single part, identified (a copy; the slot is cleared by the caller). */
    private ItemStack identified(ItemStack part) {
        // Copies a single item and passes it to rollIfMissing with the level's random; apply calls
        // this only after checking that level is non-null.
        return CraftedTraitOutputs.rollIfMissing(part.copyWithCount(1), level.random);
    }

    private void updateGearState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        // If the block at this position is no longer a ToolBenchBlock, its state has no gear flags
        // to set, so nothing is written.
        if (!(state.getBlock() instanceof ToolBenchBlock)) {
            return;
        }
        // Each flag is true when its slot is non-empty; for example, an anvil with no connector
        // gives HAS_TINY_ANVIL true and HAS_ENERGY_CONNECTOR false.
        BlockState updated = withFlag(withFlag(state, ToolBenchBlock.HAS_TINY_ANVIL, TINY_ANVIL),
                ToolBenchBlock.HAS_ENERGY_CONNECTOR, ENERGY_CONNECTOR);
        // setValue hands back the same state when the value is unchanged, so this reference check
        // skips setBlock when neither flag moved.
        if (updated != state) {
            level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
        }
    }

    private BlockState withFlag(BlockState state, BooleanProperty flag, int slot) {
        return state.setValue(flag, !inventory.getStackInSlot(slot).isEmpty());
    }

    private void syncToClients() {
        if (level != null && !level.isClientSide()) {
            // Passing the same state as both old and new changes nothing in the world; it only
            // asks the level to send this block's update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.tool_bench");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ToolBenchMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without "Inventory" leaves the current slots as they are.
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
    }

    /** The client needs the worktop (tool, head, rod) for the renderer. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save without metadata, so it carries all eleven slots, not
        // only the worktop.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so the block updates sent by syncToClients
        // deliver the inventory to the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
