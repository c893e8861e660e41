// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (the game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Data and behaviour held at one block position: saved to a tag, and carried on an item as data
 * components when the block is broken and placed again.
 */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    private BlockState blockState;
    private boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public Level getLevel() {
        return level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Answers a block event sent to this position; nothing handles it by default. */
    public boolean triggerEvent(int id, int type) {
        return false;
    }

    /** Marks the block entity as changed, so it is saved. */
    public void setChanged() {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Reads the saved tag: the block entity's own data, then its stored components. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        components = tag.contains("components") ? ComponentTags.read(tag.getCompound("components")) : DataComponentMap.EMPTY;
        applyImplicitComponents(new DataComponentInput() {
            @Override
            public <T> T get(DataComponentType<T> componentType) {
                return components.get(componentType);
            }
        });
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /** Reads the block entity's own data only, as a placed item's block entity data does. */
    public final void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** The block entity's own data with its id and position, without its components (a creative pick). */
    public final CompoundTag saveCustomAndMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        saveMetadata(tag);
        return tag;
    }

    private void saveMetadata(CompoundTag tag) {
        tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
    }

    /** The saved tag with the block entity's id and position, and its components. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        saveMetadata(tag);
        DataComponentMap collected = collectComponents();
        if (collected.size() > 0) {
            tag.put("components", ComponentTags.write(collected));
        }
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(tag, registries);
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        if (!tag.isEmpty()) {
            loadWithComponents(tag, registries);
        }
    }

    /** Adds the components this block entity carries onto its item. */
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** Reads back the components a placed item carried. */
    protected void applyImplicitComponents(DataComponentInput components) {
    }

    /** Drops from a saved tag the keys that now travel as components. */
    public void removeComponentsFromTag(CompoundTag tag) {
    }

    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        builder.addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    public DataComponentMap components() {
        return components;
    }

    public void setComponents(DataComponentMap components) {
        this.components = components;
    }

    /** Takes the components of a placed item, as block-item placement does. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyComponents(stack.getComponents());
    }

    /**
     * Applies a placed item's components. The ones the block entity reads into its own state (and
     * the saved block entity data, loaded apart) are not kept as well, so the state, not a stale
     * copy, decides what the next drop carries.
     */
    public final void applyComponents(DataComponentMap map) {
        java.util.Set<DataComponentType<?>> read = new java.util.HashSet<>();
        read.add(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA);
        applyImplicitComponents(new DataComponentInput() {
            @Override
            public <T> T get(DataComponentType<T> componentType) {
                read.add(componentType);
                return map.get(componentType);
            }
        });
        DataComponentMap.Builder kept = DataComponentMap.builder();
        map.keySet().stream().filter(type -> !read.contains(type)).forEach(type -> keep(kept, map, type));
        components = kept.build();
        setChanged();
    }

    private static <T> void keep(DataComponentMap.Builder kept, DataComponentMap map, DataComponentType<T> type) {
        kept.set(type, map.get(type));
    }

    /** Components read while loading or placing. */
    protected abstract static class DataComponentInput {
        public abstract <T> T get(DataComponentType<T> componentType);

        public <T> T getOrDefault(DataComponentType<? extends T> componentType, T fallback) {
            @SuppressWarnings("unchecked")
            T value = get((DataComponentType<T>) componentType);
            return value != null ? value : fallback;
        }
    }
}
