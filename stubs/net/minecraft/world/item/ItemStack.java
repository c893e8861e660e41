// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the game is not available here).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * A count of one item with its data components: the item's defaults plus this stack's patch, where a
 * patch entry either sets a value or removes a default.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** The component patch, written as a map from component id to value ("!id" marks a removed default). */
    private static final Codec<Map<DataComponentType<?>, Optional<?>>> PATCH_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<?>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
                for (Pair<T, T> entry : entries.toList()) {
                    String name = ops.getStringValue(entry.getFirst()).result().orElse("");
                    boolean removed = name.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? name.substring(1) : name);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.isTransient()) {
                        return DataResult.error(() -> "Unknown component " + name);
                    }
                    if (removed) {
                        patch.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                    if (value.result().isEmpty()) {
                        return DataResult.error(() -> "Bad component " + name + ": " + value);
                    }
                    patch.put(type, value.result());
                }
                return DataResult.success(Pair.of(patch, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<?>> patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) {
                    continue;
                }
                String name = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (entry.getValue().isEmpty()) {
                    map.put(ops.createString("!" + name), ops.emptyMap());
                } else {
                    map.put(ops.createString(name), encodeValue(type, entry.getValue().get(), ops).getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(map));
        }
    };

    /** A stack that is never empty. */
    public static final Codec<ItemStack> STRICT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                String id = map.get("id") == null ? null : ops.getStringValue(map.get("id")).result().orElse(null);
                ResourceLocation location = id == null ? null : ResourceLocation.tryParse(id);
                if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) {
                    return DataResult.error(() -> "Unknown item " + id);
                }
                // Unlike the game, this code does not check the count against the range 1 to 99 or
                // the item's maximum stack size. Only a count of zero or less fails, as an empty
                // stack.
                int count = map.get("count") == null ? 1 : ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1);
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(location), count);
                if (map.get("components") != null) {
                    DataResult<Map<DataComponentType<?>, Optional<?>>> patch = PATCH_CODEC.parse(ops, map.get("components"));
                    if (patch.result().isEmpty()) {
                        return DataResult.error(() -> "Bad components of " + id + ": " + patch);
                    }
                    patch.result().get().forEach(stack::applyPatchEntry);
                }
                return stack.isEmpty() ? DataResult.error(() -> "Empty stack") : DataResult.success(Pair.of(stack, ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty stack");
            }
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
            map.put(ops.createString("count"), ops.createInt(stack.count));
            if (!stack.patch.isEmpty()) {
                map.put(ops.createString("components"), PATCH_CODEC.encodeStart(ops, stack.patch).getOrThrow());
            }
            return DataResult.success(ops.createMap(map));
        }
    };
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> STRICT_CODEC);
    /** Also reads and writes the empty stack, as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            // Here any map without an "id" key reads as the empty stack, while the game reads only
            // an empty map that way and decodes any other map strictly.
            boolean empty = ops.getMap(input).result().map(map -> map.get("id") == null).orElse(false);
            return empty ? DataResult.success(Pair.of(ItemStack.EMPTY, ops.empty())) : STRICT_CODEC.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            return stack.isEmpty() ? DataResult.success(ops.emptyMap()) : STRICT_CODEC.encode(stack, ops, prefix);
        }
    };
    /**
     * This wire format is not the game's. It writes one entry count and a present flag per entry.
     * The game writes the item as a registry holder, then counts of set and removed components,
     * each before its own list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.byId(buf.readVarInt()), count);
            int entries = buf.readVarInt();
            for (int i = 0; i < entries; i++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
                stack.applyPatchEntry(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            buf.writeVarInt(stack.isEmpty() ? 0 : stack.count);
            if (stack.isEmpty()) {
                return;
            }
            buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.item));
            Map<DataComponentType<?>, Optional<?>> synced = new LinkedHashMap<>(stack.patch);
            synced.keySet().removeIf(type -> type.streamCodec() == null);
            buf.writeVarInt(synced.size());
            synced.forEach((type, value) -> {
                buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> writeValue(type, v, buf));
            });
        }
    };
    /**
     * STREAM_CODEC carries the empty stack here, while the game's non-optional stream codec throws
     * when it encodes or decodes an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, java.util.List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list());

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(Void empty) {
        this.item = null;
        this.count = 0;
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    @SuppressWarnings("unchecked")
    private static <V> void writeValue(DataComponentType<V> type, Object value, RegistryFriendlyByteBuf buf) {
        ((StreamCodec<RegistryFriendlyByteBuf, V>) type.streamCodec()).encode(buf, (V) value);
    }

    private void applyPatchEntry(DataComponentType<?> type, Optional<?> value) {
        if (value.isPresent()) {
            setRaw(type, value.get());
        } else {
            setRaw(type, null);
        }
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    /** NeoForge: whether a craft leaves something of this stack in its slot. */
    /** A tick of the stack in an entity's inventory slot; the item decides what that does. */
    public void inventoryTick(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        if (!isEmpty()) {
            item.inventoryTick(this, level, entity, slot, selected);
        }
    }

    public boolean hasCraftingRemainingItem() {
        return !isEmpty() && item.hasCraftingRemainingItem(this);
    }

    /** NeoForge: what a craft leaves of this stack in its slot (a Glass Bottle for a Honey Bottle). */
    public ItemStack getCraftingRemainingItem() {
        return isEmpty() ? EMPTY : item.getCraftingRemainingItem(this);
    }

    /** Whether the stack wears down: it has a maximum damage. */
    public boolean isDamageableItem() {
        // Unlike the game, an unbreakable stack, or one with no damage component, still counts as
        // damageable here. Only a maximum damage above zero is checked.
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(net.minecraft.core.component.DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        // The damage comes back unclamped here: a damage of 5 with a maximum of 3 gives 5. The
        // game clamps it to the range 0 to the maximum damage.
        return getOrDefault(net.minecraft.core.component.DataComponents.DAMAGE, 0);
    }

    /** Sets the damage, kept within 0 and the maximum, as the game does. */
    public void setDamageValue(int damage) {
        set(net.minecraft.core.component.DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * NeoForge's furnace burn time in ticks, 0 for what does not burn. The game reads it from its
     * furnace-fuel data; here it is the vanilla value of each fuel the stand-in registers. Every
     * furnace burns fuel alike, so the recipe type (null for any) changes nothing.
     */
    public int getBurnTime(net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        if (isEmpty()) {
            return 0;
        }
        Item fuel = getItem();
        if (fuel == Items.COAL || fuel == Items.CHARCOAL) {
            return 1_600;
        }
        if (fuel == Items.COAL_BLOCK) {
            return 16_000;
        }
        if (fuel == Items.LAVA_BUCKET) {
            return 20_000;
        }
        if (fuel == Items.OAK_PLANKS) {
            return 300;
        }
        return fuel == Items.STICK ? 100 : 0;
    }

    /** Uses the stack in the air, as a right-click does. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /** Uses up some of the stack, unless a creative player uses it. */
    public void consume(int amount, net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    public int getMaxStackSize() {
        // Only the item's default is read. A max-stack-size component on the stack is ignored,
        // while the game reads the stack's own component.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // Damage is not checked here, while the game also treats a damaged, damageable stack as
        // unstackable.
        return getMaxStackSize() > 1;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    /** Splits off up to {@code amount} items into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> value = patch.get(type);
        return value != null ? (T) value.orElse(null) : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component (null removes it) and answers the value it had. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        if (this != EMPTY && item != null) {
            setRaw(type, value);
        }
        return previous;
    }

    private void setRaw(DataComponentType<?> type, Object value) {
        Object prototype = item.components().get(type);
        if (Objects.equals(prototype, value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (this != EMPTY && item != null) {
            setRaw(type, null);
        }
        return previous;
    }

    /** Sets every component of the map on this stack, as a creative pick copies a block entity's. */
    public void applyComponents(DataComponentMap components) {
        if (this != EMPTY && item != null) {
            components.keySet().forEach(type -> setRaw(type, components.get(type)));
        }
    }

    /** The stack's item capability, or null. */
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean isComponentsPatchEmpty() {
        return patch.isEmpty();
    }

    /** The stack's components: the item's defaults with this stack's patch applied. */
    public DataComponentMap getComponents() {
        // Each call builds a new map, so the result does not follow later changes to the stack,
        // unlike the game's live component map.
        DataComponentMap.Builder builder = DataComponentMap.builder();
        if (!isEmpty()) {
            builder.addAll(item.components());
            patch.forEach((type, value) -> setUnchecked(builder, type, value.orElse(null)));
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    public Component getHoverName() {
        // A custom-name component is ignored here, while the game shows it in place of the item's
        // name.
        return getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.patch.equals(b.patch);
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.item.hashCode() + stack.patch.hashCode();
    }

    public Tag save(HolderLookup.Provider registries) {
        // The registries argument is ignored here, while the game encodes through a context built
        // from it.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    /** Saves onto the caller's tag, so its own keys (an inventory's "Slot") stay beside the stack's. */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        Tag saved = save(registries);
        return prefix instanceof CompoundTag tag && saved instanceof CompoundTag stack ? tag.merge(stack) : saved;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Here a parse failure is dropped silently and the registries go unused, while the game
        // parses through them and logs the failure.
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    public boolean doesSneakBypassUse(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }
}
