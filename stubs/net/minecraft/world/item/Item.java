// Stand-in for Minecraft's net.minecraft.world.item.Item (the game is not available here).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.Level;

/** An item kind. Its id comes from the item registry; its defaults from {@link Properties}. */
public class Item implements ItemLike {
    private final Holder.Reference<Item> holder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final DataComponentMap components;
    private final int maxStackSize;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** NeoForge: whether a craft leaves something of the stack in its slot. */
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem != null;
    }

    /** NeoForge: what a craft leaves of the stack in its slot; the item's crafting remainder by default. */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    /** A one-item stack with the item's default components. */
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public DataComponentMap components() {
        return components;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    /** How fast the stack mines the block: as its tool component says; anything but a tool mines at hand speed, 1. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        net.minecraft.world.item.component.Tool tool = stack.get(net.minecraft.core.component.DataComponents.TOOL);
        return tool == null ? 1.0F : tool.getMiningSpeed(state);
    }

    /** Whether the block drops when this stack breaks it: only a tool whose rules say so. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        net.minecraft.world.item.component.Tool tool = stack.get(net.minecraft.core.component.DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    /** Adds the item's own tooltip lines below its name; plain items add none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
    }

    /** Called on a stack just crafted or smelted, before anyone takes it. */
    /** NeoForge: runs before the clicked block's own use; PASS lets that go on. */
    public net.minecraft.world.InteractionResult onItemUseFirst(ItemStack stack, net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Using the item in the air; plain items do nothing. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Each tick the stack spends in an entity's inventory; plain items do nothing. */
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
    }

    /** Whether the stack glints; items here carry no enchantments, so none does by default. */
    /** The item is used on a block; items do nothing by default. */
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public void onCraftedPostProcess(ItemStack stack, Level level) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What a tooltip is built against (registries, map data); the stand-in needs none of it. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    /** An item's defaults. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private int maxStackSize = 64;
        private Item craftingRemainingItem;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxStackSize = 1;
            components.set(net.minecraft.core.component.DataComponents.MAX_DAMAGE, damage);
            return this;
        }

        /** What a craft leaves in the slot of this item, e.g. a Glass Bottle for a Honey Bottle. */
        public Properties craftingRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }
    }

    /** Whether a sneaking player using this item on a block still uses the block; NeoForge's default is no. */
    public boolean doesSneakBypassUse(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player) {
        return false;
    }
}
