package com.cyvazo.content.dormant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved index of dormant sites, keyed by global position. One index is stored with the overworld
 * and covers every dimension.
 */
public final class DormantSiteIndex extends SavedData {
    private static final String NAME = "cyvazo_dormant_sites";

    public enum State implements StringRepresentable {
        UNTOUCHED,
        CHARGED,
        SPENT;

        public static final Codec<State> CODEC = StringRepresentable.fromEnum(State::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * @param pending whether the entry has been rerolled and awaits being applied or skipped.
     * @param entity  whether the site was registered as an entity site.
     */
    public record Entry(GlobalPos pos, ResourceLocation site, State state, long salt, boolean pending, boolean entity) {
        /**
         * Missing salt, pending or entity fields read as 0, false and false.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                GlobalPos.CODEC.fieldOf("pos").forGetter(Entry::pos),
                ResourceLocation.CODEC.fieldOf("site").forGetter(Entry::site),
                State.CODEC.fieldOf("state").forGetter(Entry::state),
                Codec.LONG.optionalFieldOf("salt", 0L).forGetter(Entry::salt),
                Codec.BOOL.optionalFieldOf("pending", false).forGetter(Entry::pending),
                Codec.BOOL.optionalFieldOf("entity", false).forGetter(Entry::entity)).apply(instance, Entry::new));

        Entry with(State next) {
            return new Entry(pos, site, next, salt, pending, entity);
        }

        Entry rerolled(long nextSalt) {
            return new Entry(pos, site, state, nextSalt, true, entity);
        }

        Entry applied() {
            return new Entry(pos, site, State.UNTOUCHED, salt, false, entity);
        }

        Entry settled() {
            return new Entry(pos, site, state, salt, false, entity);
        }
    }

    /**
     * Insertion order is kept, so pending lists and saved order follow registration order.
     * pendingCount must always equal the number of entries whose pending flag is set.
     */
    private final Map<GlobalPos, Entry> entries = new LinkedHashMap<>();
    /** Live count of pending entries. */
    private int pendingCount;

    public static DormantSiteIndex get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(DormantSiteIndex::new, DormantSiteIndex::load, null), NAME);
    }

    public static GlobalPos key(Level level, BlockPos pos) {
        // The position is made immutable so a mutable BlockPos cannot shift a key after it is
        // stored.
        return GlobalPos.of(level.dimension(), pos.immutable());
    }

    public Entry entry(GlobalPos pos) {
        return entries.get(pos);
    }

    /** Registers a site; an already-known position keeps its record. */
    public Entry register(GlobalPos pos, ResourceLocation site, State state, boolean entity) {
        // A second registration at a known position changes nothing, even when site, state or
        // entity differ.
        Entry existing = entries.get(pos);
        if (existing != null) {
            return existing;
        }
        Entry entry = new Entry(pos, site, state, 0L, false, entity);
        entries.put(pos, entry);
        setDirty();
        return entry;
    }

    public void mark(GlobalPos pos, State state) {
        Entry entry = entries.get(pos);
        // Setting the state it already has neither writes nor marks the data dirty.
        if (entry != null && entry.state() != state) {
            entries.put(pos, entry.with(state));
            setDirty();
        }
    }

    public void applied(GlobalPos pos) {
        Entry entry = entries.get(pos);
        if (entry != null) {
            if (entry.pending()) {
                // Only an entry that was pending lowers the count, keeping it in step with the
                // flags.
                pendingCount--;
            }
            // Applying always resets the state to UNTOUCHED and clears pending, even for an entry
            // that was never rerolled.
            entries.put(pos, entry.applied());
            setDirty();
        }
    }

    /** Clears the pending flag of an entry without applying it; its state is kept. */
    public void skipped(GlobalPos pos) {
        Entry entry = entries.get(pos);
        // Non-pending entries are left alone, so skipping twice cannot drive the count below zero.
        if (entry != null && entry.pending()) {
            pendingCount--;
            entries.put(pos, entry.settled());
            setDirty();
        }
    }

    /**
     * Rerolls UNTOUCHED entries, and CHARGED ones too when {@code force} is set, each under a fresh
     * salt. Returns the rerolled count.
     */
    public int reset(boolean force, RandomSource random) {
        // The && binds tighter than ||, so this is UNTOUCHED, or CHARGED only under force; SPENT
        // entries are never reset.
        return reroll(entry -> entry.state() == State.UNTOUCHED || force && entry.state() == State.CHARGED, true,
                random);
    }

    /**
     * Rerolls every entry; a fresh salt is drawn only when {@code randomSoul} is set, otherwise the
     * existing salt is kept. Returns the rerolled count.
     */
    public int restore(boolean randomSoul, RandomSource random) {
        // With randomSoul off, each entry keeps its salt but is still flagged pending.
        return reroll(entry -> true, randomSoul, random);
    }

    /**
     * Marks every entry matching {@code eligible} as pending, optionally with a fresh salt, and
     * returns how many were rerolled.
     */
    private int reroll(Predicate<Entry> eligible, boolean newSalt, RandomSource random) {
        int count = 0;
        // Replacing values through setValue changes no keys, so the map can be updated while it is
        // iterated.
        for (var slot : entries.entrySet()) {
            Entry entry = slot.getValue();
            if (!eligible.test(entry)) {
                continue;
            }
            // The count only grows for entries not already pending, so rerolling an entry twice
            // before it is applied or skipped still counts it once.
            if (!entry.pending()) {
                pendingCount++;
            }
            slot.setValue(entry.rerolled(newSalt ? random.nextLong() : entry.salt()));
            count++;
        }
        if (count > 0) {
            setDirty();
        }
        return count;
    }

    /** True while any entry is pending. */
    public boolean hasPending() {
        return pendingCount > 0;
    }

    /** Pending entries of one dimension. */
    public List<Entry> pending(ResourceKey<Level> dimension) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (entry.pending() && entry.pos().dimension().equals(dimension)) {
                result.add(entry);
            }
        }
        return result;
    }

    public int size() {
        return entries.size();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            // An entry that fails to encode is left out of the saved list.
            Entry.CODEC.encodeStart(NbtOps.INSTANCE, entry).result().ifPresent(list::add);
        }
        tag.put("sites", list);
        return tag;
    }

    private static DormantSiteIndex load(CompoundTag tag, HolderLookup.Provider registries) {
        DormantSiteIndex index = new DormantSiteIndex();
        // The pending count is not saved, so it is rebuilt here from the loaded flags; entries
        // that fail to parse are dropped and not counted.
        for (Tag element : tag.getList("sites", Tag.TAG_COMPOUND)) {
            Entry.CODEC.parse(NbtOps.INSTANCE, element).result().ifPresent(entry -> {
                index.entries.put(entry.pos(), entry);
                if (entry.pending()) {
                    index.pendingCount++;
                }
            });
        }
        return index;
    }
}
