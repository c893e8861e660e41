// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind, with its default state. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    private final BlockState defaultState = new BlockState(this);
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Blocks here need only the vanilla flag, which every level has. */
    public boolean isEnabled(FeatureFlagSet enabled) {
        return FeatureFlagSet.VANILLA.isSubsetOf(enabled);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block item placing this block, bound when the item is made. */
    public void bindItem(Item blockItem) {
        this.item = blockItem;
    }

    @Override
    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
