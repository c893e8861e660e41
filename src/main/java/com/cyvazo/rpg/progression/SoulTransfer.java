package com.cyvazo.rpg.progression;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;
import java.util.function.Predicate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

/**
 * Pure rules for moving a machine's soul (its progression: XP, passives and Seal
 * Tiers) into a charge: catch success chance, the loss applied on a failed catch,
 * and the checks for releasing a charge onto a target.
 */
public final class SoulTransfer {
    public enum Release { RELEASE, WRONG_FAMILY, ENTRY_STAGE, RELEASE_STAGE, CONFIRM_OVERWRITE }

    private SoulTransfer() {}

    public static boolean hasSoul(MachineProgressionState state) {
        return state.xp() > 0 || state.sealTiers() > 0;
    }

    /** A catch succeeds with Stability% chance; creative bypasses entirely. */
    public static int successChance(OptionalInt summedStability, boolean creative) {
        if (creative || summedStability.isEmpty()) {
            return 100;
        }
        return Mth.clamp(summedStability.getAsInt(), 0, 100);
    }

    /**
     * Loses a percent of the XP and, with {@code levels > 0}, whole levels as well,
     * capped so the XP stays inside the new level. Allocated passives beyond the
     * remaining points are refunded newest-first while the tree stays connected and
     * the predicate accepts the result; if not enough can be refunded, the level is
     * raised back to fit the kept nodes.
     */
    public static MachineProgressionState afterFailure(MachineProgressionState state, int xpLoss, int levels, Predicate<MachineProgressionState> unclippedStore) {
        xpLoss = Mth.clamp(xpLoss, 0, 100);
        levels = Mth.clamp(levels, 0, 100);
        // Splits xp into hundreds and remainder so xp * xpLoss cannot overflow a long. The loss
        // rounds down, e.g. 250 XP at 30% loses 60 + 15 = 75, leaving 175.
        long xp = state.xp() - (state.xp() / 100L * xpLoss + state.xp() % 100L * xpLoss / 100L);
        int level = MachineProgressionState.levelForXp(xp);
        if (levels > 0) {
            // Progress into the current level is measured before dropping levels, so it can be
            // carried into the lower level.
            long progress = xp - MachineProgressionState.xpForLevel(level);
            level = Math.max(1, level - levels);
            long span = MachineProgressionState.xpForLevel(level + 1) - MachineProgressionState.xpForLevel(level);
            // Progress is capped at span - 1 so the XP stays below the next threshold. The outer
            // min keeps the level drop from ever raising XP.
            xp = Math.min(xp, MachineProgressionState.xpForLevel(level)
                    + Math.min(progress, Math.max(0L, span - 1L)));
        }
        // With no XP lost, the same instance comes back and passives stay untouched.
        if (xp == state.xp()) {
            return state;
        }
        List<String> allocated = MegaPassiveTree.allocationOrder(state.startNodeId(), state.allocatedNodes());
        List<String> kept = new ArrayList<>(allocated);
        // A level-L state keeps at most L - 1 nodes. Refunds stop once they fit or nothing more is
        // removable.
        while (kept.size() > level - 1) {
            String removable = refundable(state, kept, unclippedStore);
            if (removable == null) {
                break;
            }
            kept.remove(removable);
        }
        // The kept nodes still exceed the points, so the level is raised back to fit them. XP is
        // lifted to at least that level's threshold.
        if (kept.size() > level - 1) {
            level = kept.size() + 1;
            xp = Math.max(xp, MachineProgressionState.xpForLevel(level));
        }
        boolean trimmed = kept.size() < allocated.size();
        // If refunded nodes are missing from the targets, the pre-loss allocation becomes the
        // target so following can retake them.
        List<String> target = trimmed && !state.targetNodes().containsAll(allocated) ? allocated : state.targetNodes();
        return new MachineProgressionState(xp, 0, level, kept, state.startNodeId(), target, trimmed || state.following(),
                state.ascendancy(), state.ascendancyNodes(), state.sealTiers(), state.freeReset());
    }

    /**
     * The most recently taken node whose removal keeps the tree connected and is
     * accepted by the predicate, or null if there is none.
     */
    private static String refundable(MachineProgressionState state, List<String> kept, Predicate<MachineProgressionState> unclippedStore) {
        // Scans from the end of the allocation order, so the newest node is tried first.
        for (int i = kept.size() - 1; i >= 0; i--) {
            List<String> rest = new ArrayList<>(kept);
            rest.remove(i);
            if (MegaPassiveTree.connected(state.startNodeId(), rest)) {
                // This state is built only for the predicate test. It keeps the original XP and
                // level, with no targets and no following.
                MachineProgressionState candidate = new MachineProgressionState(state.xp(), 0, state.level(), rest,
                        state.startNodeId(), List.of(), false, state.ascendancy(), state.ascendancyNodes(), state.sealTiers());
                if (unclippedStore.test(candidate)) {
                    return kept.get(i);
                }
            }
        }
        return null;
    }

    public static Release release(Charge charge, MachineMasteryFamily altarFamily, int altarStage, MachineProgressionState targetState, boolean confirmed) {
        // The order of checks sets which refusal is reported first.
        if (charge.family != altarFamily) {
            return Release.WRONG_FAMILY;
        }
        int entryStage = charge.effectiveReleaseStage();
        // Seal Tiers require altar stage 4 or higher, whatever the release stage.
        if (charge.state.sealTiers() > 0 && altarStage < 4) {
            return Release.ENTRY_STAGE; // carries Seal Tiers: IV is the entry stage
        }
        if (altarStage < entryStage) {
            return Release.RELEASE_STAGE;
        }
        if (hasSoul(targetState) && !confirmed) {
            return Release.CONFIRM_OVERWRITE;
        }
        return Release.RELEASE;
    }

    public record Charge(MachineMasteryFamily family, MachineProgressionState state, int releaseStage) {
        /**
         * Names are written in lowercase and read case-insensitively. An unknown name makes
         * valueOf throw.
         */
        private static final Codec<MachineMasteryFamily> FAMILY_CODEC = Codec.STRING.xmap(
                name -> MachineMasteryFamily.valueOf(name.toUpperCase(Locale.ROOT)),
                family -> family.name().toLowerCase(Locale.ROOT));
        public static final Codec<Charge> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                FAMILY_CODEC.fieldOf("family").forGetter(Charge::family),
                MachineProgressionState.CODEC.fieldOf("progression").forGetter(Charge::state),
                Codec.INT.optionalFieldOf("release_stage", 0).forGetter(Charge::releaseStage)
        ).apply(instance, Charge::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Charge> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.idMapper(ordinal -> MachineMasteryFamily.values()[ordinal], MachineMasteryFamily::ordinal),
                Charge::family,
                MachineProgressionState.STREAM_CODEC,
                Charge::state,
                ByteBufCodecs.VAR_INT,
                Charge::releaseStage,
                Charge::new
        );

        public Charge {
            // Negative stages from either codec become 0.
            releaseStage = Math.max(0, releaseStage);
        }

        public Charge(MachineMasteryFamily family, MachineProgressionState state) {
            this(family, state, 0);
        }

        /** The stage needed to release this charge, capped at the family's top stage. */
        public int effectiveReleaseStage() {
            // The cap keeps a stage above the family's top stage releasable.
            return Math.min(releaseStage, family.topStage());
        }
    }
}
