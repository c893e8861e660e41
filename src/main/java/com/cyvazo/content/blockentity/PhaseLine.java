package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.PhaseCoilBlock;
import com.cyvazo.content.block.PhaseCradleBlock;
import com.cyvazo.content.block.PhaseEmitterBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Phase line shape scanning and formed-state updates. */
public final class PhaseLine {

    /**
     * The longest line is a cradle, nine coils and an emitter, so the emitter sits ten blocks from
     * the cradle. This reach covers that case.
     */
    private static final int CRADLE_NOTIFY_DISTANCE = 10;

    private PhaseLine() {
    }

    /** Shape of a phase line rooted at a cradle. */
    public record Scan(Direction axis, List<BlockPos> coils, BlockPos emitter, boolean complete, int usableCoils) {
        public static Scan none() {
            // NORTH is only a placeholder axis. With no coils, any scan that finds a coil replaces
            // this result.
            return new Scan(Direction.NORTH, List.of(), null, false, 0);
        }

        public int coilCount() {
            return coils.size();
        }

        public Set<BlockPos> members() {
            // Insertion order is kept: coils from the cradle outward, then the emitter last.
            Set<BlockPos> members = new LinkedHashSet<>(coils);
            if (emitter != null) {
                members.add(emitter);
            }
            return members;
        }

        /** Coil positions from the emitter back toward the cradle. */
        public List<BlockPos> coilsFromEmitter() {
            List<BlockPos> ordered = new ArrayList<>(coils);
            Collections.reverse(ordered);
            return ordered;
        }

        /** What the line still lacks: "none", "coils" or "emitter". */
        public String missing() {
            if (complete) {
                return "none";
            }
            // Below three coils the coils are what is missing. At three or more, an incomplete
            // line can only lack its emitter.
            if (coils.size() < 3) {
                return "coils";
            }
            return "emitter";
        }
    }

    public static Scan scan(Level level, BlockPos cradle) {
        // With no open positions, a complete line still reports 0 usable coils.
        return scan(level, cradle, 0);
    }

    /**
     * Scan all four axes and choose the best line from this cradle: the first
     * complete one, otherwise the one with the most coils.
     *
     * @param openPositions upper bound on the usable coil count of a complete line
     */
    public static Scan scan(Level level, BlockPos cradle, int openPositions) {
        Scan best = Scan.none();
        for (Direction axis : Direction.Plane.HORIZONTAL) {
            Scan scan = scanAxis(level, cradle, axis, openPositions);
            // The first complete axis in horizontal iteration order wins. Any later axis, even one
            // with more coils, is never scanned.
            if (scan.complete()) {
                return scan;
            }
            // Strict comparison, so on a tie in coil count the earlier axis is kept.
            if (scan.coilCount() > best.coilCount()) {
                best = scan;
            }
        }
        return best;
    }

    private static Scan scanAxis(Level level, BlockPos cradle, Direction axis, int openPositions) {
        List<BlockPos> coils = new ArrayList<>();
        BlockPos cursor = cradle.relative(axis);
        // At most nine coils are collected. If a tenth coil follows, the cursor lands on it, no
        // emitter is found, and the line stays incomplete.
        while (coils.size() < 9 && level.getBlockState(cursor).getBlock() instanceof PhaseCoilBlock) {
            coils.add(cursor.immutable());
            cursor = cursor.relative(axis);
        }
        // The emitter must sit directly past the last coil, one step further along the axis.
        BlockPos emitter = level.getBlockState(cursor).getBlock() instanceof PhaseEmitterBlock
                ? cursor.immutable()
                : null;
        boolean complete = emitter != null && coils.size() >= 3;
        // For example, five coils with three open positions gives 3 usable coils. An incomplete
        // line always gets 0.
        return new Scan(axis, List.copyOf(coils), emitter, complete, complete
                ? Math.min(coils.size(), openPositions) : 0);
    }

    /** Horizontal axis towards any phase-line block attached to {@code pos}, or null. */
    public static Direction axisNextTo(Level level, BlockPos pos) {
        // Returns the first matching direction in iteration order. The shape of the line is not
        // checked.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            Block block = level.getBlockState(pos.relative(dir)).getBlock();
            if (block instanceof PhaseCoilBlock
                    || block instanceof PhaseEmitterBlock
                    || block instanceof PhaseCradleBlock) {
                return dir;
            }
        }
        return null;
    }

    /** Ask cradles within ten blocks along the four horizontal axes to rescan their line. */
    public static void requestNearbyCradleRescans(Level level, BlockPos pos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Every position out to ten blocks is checked. Gaps and other blocks do not stop the
            // search.
            for (int i = 1; i <= CRADLE_NOTIFY_DISTANCE; i++) {
                if (level.getBlockEntity(pos.relative(dir, i)) instanceof PhaseCradleBlockEntity cradle) {
                    cradle.requestLineRescan();
                }
            }
        }
    }

    /** Set the formed state on coils and emitters. */
    public static void setFormed(Level level, BlockPos pos, boolean formed) {
        setFormed(level, pos, formed, null);
    }

    /**
     * Set formed state and assembled axis.
     *
     * <p>Coils face along {@code axis}, emitters face back against it. Unforming
     * a coil also resets its tier to 0.
     */
    public static void setFormed(Level level, BlockPos pos, boolean formed, Direction axis) {
        BlockState state = level.getBlockState(pos);
        BlockState next = state;
        if (state.getBlock() instanceof PhaseCoilBlock) {
            next = state.setValue(PhaseCoilBlock.FORMED, formed);
            if (!formed) {
                // Unforming a coil also drops its tier back to 0.
                next = next.setValue(PhaseCoilBlock.TIER, 0);
            }
            if (axis != null) {
                next = next.setValue(BaseMachineBlock.FACING, axis);
            }
        } else if (state.getBlock() instanceof PhaseEmitterBlock) {
            next = state.setValue(PhaseEmitterBlock.FORMED, formed);
            if (axis != null) {
                next = next.setValue(BaseMachineBlock.FACING, axis.getOpposite());
            }
        }
        // Block states are shared per combination of property values, so reference equality means
        // nothing changed. In that case setBlock and its updates are skipped, and blocks other
        // than coils and emitters are never touched.
        if (next != state) {
            level.setBlock(pos, next, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }
}
