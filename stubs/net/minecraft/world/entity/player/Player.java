// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game is not available here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A player: inventory, hands, game mode and the menu they have open. */
public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final List<ItemStack> dropped = new ArrayList<>();
    private final List<Component> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private boolean shiftKeyDown;
    /** NeoForge data attachments, by type; a type not set yet reads as its default. */
    private final java.util.Map<net.neoforged.neoforge.attachment.AttachmentType<?>, Object> attachments = new java.util.HashMap<>();

    /** Players have no entity type here: the host's mock players are made directly. */
    protected Player(Level level) {
        super(null, level);
    }

    /** NeoForge: the player's value of a data attachment, created from its default on first read. */
    @SuppressWarnings("unchecked")
    public <T> T getData(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type) {
        net.neoforged.neoforge.attachment.AttachmentType<T> key = type.get();
        return (T) attachments.computeIfAbsent(key, absent -> key.defaultValue());
    }

    /** NeoForge: sets the player's value of a data attachment, returning the previous one. */
    @SuppressWarnings("unchecked")
    public <T> T setData(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type, T value) {
        return (T) attachments.put(type.get(), value);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayBuild = mode != GameType.SPECTATOR && mode != GameType.ADVENTURE;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.getFirst();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isSecondaryUseActive() {
        return shiftKeyDown;
    }

    public RandomSource getRandom() {
        return level().getRandom();
    }

    /** Drops a stack into the world at the player; the stand-in keeps the dropped stacks. */
    public ItemStack drop(ItemStack stack, boolean includeThrowerName) {
        if (!stack.isEmpty()) {
            dropped.add(stack.copy());
        }
        return stack;
    }

    public List<ItemStack> droppedItems() {
        return dropped;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }

    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        return true;
    }

    public boolean canInteractWithEntity(Entity entity, double distance) {
        return true;
    }

    /**
     * Opens a menu on the server: the provider builds it, and the extra data the client side
     * would be built from is written (and, with no client here, dropped). Answers the menu's id.
     */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        int id = containerMenu == null ? 1 : containerMenu.containerId % 100 + 1;
        containerMenu = provider.createMenu(id, inventory, this);
        extraData.accept(new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), level().registryAccess()));
        return java.util.OptionalInt.of(id);
    }

    /** Opens a menu whose extra data is what the provider writes for its client side. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        return openMenu(provider, buffer -> provider.writeClientSideData(containerMenu, buffer));
    }

    /**
     * NeoForge: whether the block drops for this player: a block that needs the correct tool drops
     * only for one, and {@code PlayerEvent.HarvestCheck} listeners have the last word.
     */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos) {
        boolean vanilla = !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
        return net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.HarvestCheck(this, state, vanilla)).canHarvest();
    }

    public boolean mayUseItemAt(BlockPos pos, net.minecraft.core.Direction face, ItemStack stack) {
        return abilities.mayBuild;
    }
}
