package com.cyvazo.rpg.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A machine's Mastery: XP and level, the passive nodes it holds in the shared tree, the build it
 * is following, its ascendancy and its Seal Tiers. Each level above 1 gives one passive point, so
 * a level-L state holds at most L - 1 nodes besides its free start node. Immutable; the tree and
 * the hosts return new states.
 *
 * @param xp              total XP earned
 * @param xpCarry         thousandths of an XP point carried between grants; any XP loss drops it
 * @param level           1 to {@link #MAX_LEVEL}
 * @param allocatedNodes  node ids in the order they were taken, newest last; the start node is not listed
 * @param startNodeId     the family's starter node, or "" while the state is bound to no family
 * @param targetNodes     the build to follow as points arrive
 * @param following       whether new points are spent toward the targets automatically
 * @param ascendancy      the chosen ascendancy id, or ""
 * @param ascendancyNodes ascendancy node ids taken
 * @param sealTiers       Seal Tiers earned; carrying any needs a stage-IV machine to release
 * @param freeReset       whether one full refund is free (souls rolled with a ready-made build)
 */
public record MachineProgressionState(long xp, int xpCarry, int level, List<String> allocatedNodes,
                                      String startNodeId, List<String> targetNodes, boolean following,
                                      String ascendancy, List<String> ascendancyNodes, int sealTiers,
                                      boolean freeReset) {
    public static final int MAX_LEVEL = 100;
    public static final MachineProgressionState EMPTY = new MachineProgressionState(0L, 0, 1, List.of(), "",
            List.of(), false);

    /** Only XP and level are required; the rest default to an unbound, empty build. */
    public static final Codec<MachineProgressionState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("xp").forGetter(MachineProgressionState::xp),
            Codec.INT.optionalFieldOf("xp_carry", 0).forGetter(MachineProgressionState::xpCarry),
            Codec.INT.fieldOf("level").forGetter(MachineProgressionState::level),
            Codec.STRING.listOf().optionalFieldOf("allocated", List.of()).forGetter(MachineProgressionState::allocatedNodes),
            Codec.STRING.optionalFieldOf("start", "").forGetter(MachineProgressionState::startNodeId),
            Codec.STRING.listOf().optionalFieldOf("targets", List.of()).forGetter(MachineProgressionState::targetNodes),
            Codec.BOOL.optionalFieldOf("following", false).forGetter(MachineProgressionState::following),
            Codec.STRING.optionalFieldOf("ascendancy", "").forGetter(MachineProgressionState::ascendancy),
            Codec.STRING.listOf().optionalFieldOf("ascendancy_nodes", List.of())
                    .forGetter(MachineProgressionState::ascendancyNodes),
            Codec.INT.optionalFieldOf("seal_tiers", 0).forGetter(MachineProgressionState::sealTiers),
            Codec.BOOL.optionalFieldOf("free_reset", false).forGetter(MachineProgressionState::freeReset)
    ).apply(instance, MachineProgressionState::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineProgressionState> STREAM_CODEC =
            StreamCodec.of(MachineProgressionState::write, MachineProgressionState::read);

    /** Every path, codecs included, passes here, so equal content compares equal. */
    public MachineProgressionState {
        xp = Math.max(0L, xp);
        level = Math.clamp(level, 1, MAX_LEVEL);
        allocatedNodes = List.copyOf(allocatedNodes);
        startNodeId = startNodeId == null ? "" : startNodeId;
        targetNodes = List.copyOf(targetNodes);
        ascendancy = ascendancy == null ? "" : ascendancy;
        ascendancyNodes = List.copyOf(ascendancyNodes);
        sealTiers = Math.max(0, sealTiers);
    }

    public MachineProgressionState(long xp, int xpCarry, int level, List<String> allocatedNodes, String startNodeId,
                                   List<String> targetNodes, boolean following, String ascendancy,
                                   List<String> ascendancyNodes, int sealTiers) {
        this(xp, xpCarry, level, allocatedNodes, startNodeId, targetNodes, following, ascendancy, ascendancyNodes,
                sealTiers, false);
    }

    public MachineProgressionState(long xp, int xpCarry, int level, List<String> allocatedNodes, String startNodeId,
                                   List<String> targetNodes, boolean following) {
        this(xp, xpCarry, level, allocatedNodes, startNodeId, targetNodes, following, "", List.of(), 0);
    }

    /**
     * Total XP needed to reach a level: with n = level - 1 it is 2n^3 + 20n^2 + 100n, so level 2
     * takes 122 XP, level 10 takes 3,978 and level 100 about 2.15 million. Levels below 1 read as
     * 1; levels above the cap still answer, so the span of the top level can be measured.
     */
    public static long xpForLevel(int level) {
        long n = Math.max(1, level) - 1L;
        return n * (100L + 20L * n + 2L * n * n);
    }

    /** The highest level whose threshold the XP has reached, at most {@link #MAX_LEVEL}. */
    public static int levelForXp(long xp) {
        int level = 1;
        while (level < MAX_LEVEL && xpForLevel(level + 1) <= xp) {
            level++;
        }
        return level;
    }

    /**
     * The level band a piece of work belongs to, 1 to 25; callers pass 1 + stage * 3, so stage 0
     * work is band 1 and stage 8 work band 25.
     */
    public static int progressionBand(int band) {
        return Math.clamp(band, 1, 25);
    }

    /**
     * How many quarters of full XP work of a band grants a machine of this level: all four while
     * the level is at most four times the band, then one quarter less for each started five
     * levels beyond, so easy work stops levelling a machine that has outgrown it.
     */
    public static int xpQuarters(int level, int band) {
        int over = level - 4 * progressionBand(band);
        return over <= 0 ? 4 : Math.max(0, 4 - (over + 4) / 5);
    }

    /** XP for one finished job: the base times its band, so stage 8 work pays 25 times the base. */
    public static long workXp(int baseXp, int band) {
        return (long) Math.max(0, baseXp) * progressionBand(band);
    }

    /** Passive points not yet spent: one per level above 1, minus the nodes held. */
    public int unspentPoints() {
        return Math.max(0, level - 1 - allocatedNodes.size());
    }

    /**
     * This state bound to a family's start node. A state already on that start comes back as is;
     * otherwise only the held nodes still connected to the new start are kept.
     */
    public MachineProgressionState forFamily(MachineMasteryFamily family) {
        String start = family.startNodeId();
        if (start.equals(startNodeId)) {
            return this;
        }
        return new MachineProgressionState(xp, xpCarry, level, MegaPassiveTree.allocationOrder(start, allocatedNodes),
                start, targetNodes, following, ascendancy, ascendancyNodes, sealTiers, freeReset);
    }

    /** Adds XP and raises the level to match; a gain never lowers the level. */
    public MachineProgressionState withAddedXp(long amount) {
        long total = amount > Long.MAX_VALUE - xp ? Long.MAX_VALUE : xp + Math.max(0L, amount);
        return new MachineProgressionState(total, xpCarry, Math.max(level, levelForXp(total)), allocatedNodes,
                startNodeId, targetNodes, following, ascendancy, ascendancyNodes, sealTiers, freeReset);
    }

    private static void write(RegistryFriendlyByteBuf buf, MachineProgressionState state) {
        buf.writeVarLong(state.xp);
        buf.writeVarInt(state.xpCarry);
        buf.writeVarInt(state.level);
        writeIds(buf, state.allocatedNodes);
        buf.writeUtf(state.startNodeId);
        writeIds(buf, state.targetNodes);
        buf.writeBoolean(state.following);
        buf.writeUtf(state.ascendancy);
        writeIds(buf, state.ascendancyNodes);
        buf.writeVarInt(state.sealTiers);
        buf.writeBoolean(state.freeReset);
    }

    private static MachineProgressionState read(RegistryFriendlyByteBuf buf) {
        return new MachineProgressionState(buf.readVarLong(), buf.readVarInt(), buf.readVarInt(), readIds(buf),
                buf.readUtf(), readIds(buf), buf.readBoolean(), buf.readUtf(), readIds(buf), buf.readVarInt(),
                buf.readBoolean());
    }

    private static void writeIds(RegistryFriendlyByteBuf buf, List<String> ids) {
        buf.writeVarInt(ids.size());
        ids.forEach(buf::writeUtf);
    }

    private static List<String> readIds(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUtf());
        }
        return ids;
    }
}
