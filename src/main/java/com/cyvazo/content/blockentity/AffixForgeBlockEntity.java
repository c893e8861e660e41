package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.AffixForgeBlock;
import com.cyvazo.content.item.RefinementLensItem;
import com.cyvazo.content.menu.AffixForgeMenu;
import com.cyvazo.content.menu.RefinementMenuSupport;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.refinement.RefinementAction;
import com.cyvazo.rpg.refinement.RefinementSelection;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Affix Forge's state: the target on its plate, the currency in its dish, the focus in its
 * socket, and its three upgrades. A refinement goes through {@link RefinementMenuSupport} on slots
 * 0 to 2, with the currency steered by a fitted focus; each one that takes effect steps the reforge
 * count, which clients flash on.
 */
public class AffixForgeBlockEntity extends BlockEntity implements MenuProvider {
    public static final int TARGET = 0;
    public static final int CATALYST = 1;
    public static final int FOCUS = 2;
    public static final int LENS_ARRAY = 3;
    public static final int MODIFIER_SOCKET = 4;
    public static final int RESONANCE_MATRIX = 5;

    private final ItemStackHandler inventory = new ItemStackHandler(6) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            Item upgrade = upgradeFor(slot);
            return upgrade == null || stack.is(upgrade);
        }

        @Override
        public int getSlotLimit(int slot) {
            return upgradeFor(slot) == null ? super.getSlotLimit(slot) : 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            contentsChanged();
        }
    };
    private int reforges;
    /** What a client was last sent. */
    private AffixForgeVisualState visualState = AffixForgeVisualState.IDLE;
    private final AffixForgeVisualState.Animation animation = new AffixForgeVisualState.Animation();

    public AffixForgeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AFFIX_FORGE.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    /**
     * Spends the currency in slot 1 on the target in slot 0; false when nothing happened. The
     * Mirror Catalyst needs the Resonance Matrix installed and nothing in the focus socket, since
     * a focus would change what is copied.
     */
    public boolean applyRefinement(Player player, RefinementSelection selection) {
        RefinementAction action = RefinementMenuSupport.operation(inventory.getStackInSlot(CATALYST));
        if (action == RefinementAction.MIRROR && (!installed(RESONANCE_MATRIX)
                || !inventory.getStackInSlot(FOCUS).isEmpty())) {
            return false;
        }
        if (!RefinementMenuSupport.applyToTargetStack(player, inventory, steered(action), selection, false)) {
            return false;
        }
        reforges++;
        setChanged();
        sync();
        return true;
    }

    /**
     * What the currency does once the focus has steered it. A fitted focus replaces the currency's
     * action with its own, so the currency only drives it: a lens needs the Lens Array's clip, any
     * other focus (a crystal) the Modifier Socket. A focus without its upgrade lies inert on its
     * mount, as the renderer draws it. A corruption and the Mirror are never steered, and the focus
     * is not spent.
     */
    @Nullable
    private RefinementAction steered(@Nullable RefinementAction action) {
        ItemStack focus = inventory.getStackInSlot(FOCUS);
        RefinementAction steer = RefinementMenuSupport.operation(focus);
        if (action == null || action == RefinementAction.CORRUPT || action == RefinementAction.MIRROR
                || steer == null) {
            return action;
        }
        boolean fitted = focus.getItem() instanceof RefinementLensItem ? installed(LENS_ARRAY)
                : installed(MODIFIER_SOCKET);
        return fitted ? steer : action;
    }

    private boolean installed(int upgradeSlot) {
        return inventory.getStackInSlot(upgradeSlot).is(upgradeFor(upgradeSlot));
    }

    /**
     * The item capability: automation feeds and takes the target, the currency and the focus; the
     * upgrades stay with the player.
     */
    public IItemHandler getItemHandler(@Nullable Direction side) {
        return automation;
    }

    /** The slots before the upgrades, each both ways. */
    private final IItemHandler automation =
            new MachineSlotView(inventory, () -> LENS_ARRAY, index -> index, slot -> true, slot -> true);

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.affix_forge");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AffixForgeMenu(containerId, playerInventory, this);
    }

    /** The visuals as the server sees them now. */
    public AffixForgeVisualState currentVisualState() {
        return new AffixForgeVisualState(inventory.getStackInSlot(TARGET).getItem(),
                inventory.getStackInSlot(CATALYST).getItem(), inventory.getStackInSlot(FOCUS).getItem(), reforges);
    }

    /** The visuals a client was last sent. */
    public AffixForgeVisualState visualState() {
        return visualState;
    }

    public AffixForgeVisualState.Animation animation() {
        return animation;
    }

    /** Drops every slot's stack at the forge and empties it. */
    public void dropInventory(Level level) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                        stack.copy());
                inventory.setStackInSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /** The upgrade a slot holds, or null for the target, currency and focus slots. */
    private static Item upgradeFor(int slot) {
        return switch (slot) {
            case LENS_ARRAY -> ModItems.AFFIX_LENS_ARRAY.get();
            case MODIFIER_SOCKET -> ModItems.AFFIX_MODIFIER_SOCKET.get();
            case RESONANCE_MATRIX -> ModItems.AFFIX_RESONANCE_MATRIX.get();
            default -> null;
        };
    }

    /** The upgrade flags follow their slots at once, and clients see the new items. */
    private void contentsChanged() {
        setChanged();
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState current = level.getBlockState(worldPosition);
        if (current.getBlock() instanceof AffixForgeBlock) {
            BlockState updated = withFlag(withFlag(withFlag(current, AffixForgeBlock.HAS_LENS_ARRAY, LENS_ARRAY),
                    AffixForgeBlock.HAS_MODIFIER_SOCKET, MODIFIER_SOCKET),
                    AffixForgeBlock.HAS_RESONANCE_MATRIX, RESONANCE_MATRIX);
            if (updated != current) {
                level.setBlock(worldPosition, updated, Block.UPDATE_CLIENTS);
            }
        }
        sync();
    }

    private BlockState withFlag(BlockState state, BooleanProperty flag, int slot) {
        return state.setValue(flag, inventory.getStackInSlot(slot).is(upgradeFor(slot)));
    }

    private void sync() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putInt("Reforges", reforges);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
        reforges = tag.getInt("Reforges");
    }

    /** Clients get the visual state alone. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return currentVisualState().save();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        visualState = AffixForgeVisualState.load(tag);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        visualState = AffixForgeVisualState.load(packet.getTag());
    }
}
