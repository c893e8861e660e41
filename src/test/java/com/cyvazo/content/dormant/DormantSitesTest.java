/*
 * Two tests. The first boots the game, where the structure data holds three lists of 6, 1 and 6
 * entries. It then reloads with dormant sites switched off and finds all three lists empty. The
 * second boots a fresh game on each run call and places dormant machines four blocks apart in the
 * given phases. It ticks the server once and runs the reset command, whose result is the count
 * compared. Two ASLEEP sites give 2 and one SPENT site gives 0.
 */
package com.cyvazo.content.dormant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.block.DormantMachineBlock;
import com.cyvazo.content.registry.ModBlocks;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInDataLoader;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** Dormant sites' world-generation data follows its switch, and the admin command reaches the index. */
class DormantSitesTest {
    @Test
    void worldgenDataFollowsTheSwitch() throws Exception {
        MinecraftServer server = StandInLauncher.boot(false).server();
        assertEquals(List.of(6, 1, 6), StandInDataLoader.STRUCTURE_DATA.values().stream().map(List::size).toList());
        // The switch is turned off only for this reload, and the finally block turns it back on
        // even if load throws, so later tests see it enabled.
        CyvaZoConfig.DORMANT_SITES_ENABLED.set(false);
        try {
            StandInDataLoader.load(server);
        } finally {
            CyvaZoConfig.DORMANT_SITES_ENABLED.set(true);
        }
        assertEquals(List.of(0, 0, 0), StandInDataLoader.STRUCTURE_DATA.values().stream().map(List::size).toList());
    }

    @Test
    void resetCommandRerollsUntouchedSitesOnly() throws Exception {
        // Two untouched ASLEEP sites are both rerolled, so the command returns 2.
        assertEquals(2, run(DormantPhase.ASLEEP, DormantPhase.ASLEEP));
        // A SPENT site is not rerolled, so the command returns 0.
        assertEquals(0, run(DormantPhase.SPENT));
    }

    /** Places machines in those phases in a fresh game, lets them join the index, then resets by command. */
    private static int run(DormantPhase... phases) throws Exception {
        MinecraftServer server = StandInLauncher.boot(false).server();
        for (int i = 0; i < phases.length; i++) {
            // Machine i is set at x = 4 × i, so each sits four blocks from the last.
            server.overworld().setBlockAndUpdate(new BlockPos(4 * i, 1, 0),
                    ModBlocks.DORMANT_MACHINE.get().defaultBlockState().setValue(DormantMachineBlock.PHASE, phases[i]));
        }
        // One server tick lets the placed machines join the index before the command runs.
        server.tickServer();
        // execute returns the command's integer result, which the test reads as the number of
        // sites reset.
        return server.getCommands().getDispatcher().execute("cyvazo dormant reset", server.createCommandSourceStack());
    }
}
