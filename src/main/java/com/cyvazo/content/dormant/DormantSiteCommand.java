package com.cyvazo.content.dormant;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The admin command for dormant sites, each subcommand reporting its counts:
 * {@code /cyvazo dormant reset [force]} rerolls untouched sites (charged ones too when forced),
 * {@code restore [random]} rerolls every site (with a new soul when random), and {@code apply}
 * applies the pending sites that are loaded now instead of at the next periodic pass.
 */
public final class DormantSiteCommand {
    private DormantSiteCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("cyvazo")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("dormant")
                        .then(Commands.literal("reset").executes(context -> reset(context.getSource(), false))
                                .then(Commands.literal("force").executes(context -> reset(context.getSource(), true))))
                        .then(Commands.literal("restore").executes(context -> restore(context.getSource(), false))
                                .then(Commands.literal("random").executes(context -> restore(context.getSource(), true))))
                        .then(Commands.literal("apply").executes(context -> apply(context.getSource())))));
    }

    private static int reset(CommandSourceStack source, boolean force) {
        int count = DormantSiteIndex.get(source.getServer()).reset(force, source.getServer().overworld().getRandom());
        source.sendSuccess(() -> Component.translatable("cyvazo.command.dormant.reset", count), true);
        return count;
    }

    private static int restore(CommandSourceStack source, boolean randomSoul) {
        int count = DormantSiteIndex.get(source.getServer()).restore(randomSoul, source.getServer().overworld().getRandom());
        source.sendSuccess(() -> Component.translatable("cyvazo.command.dormant.restore", count), true);
        return count;
    }

    private static int apply(CommandSourceStack source) {
        DormantSites.Outcome outcome = DormantSites.applyLoaded(source.getServer());
        source.sendSuccess(() -> Component.translatable("cyvazo.command.dormant.apply",
                outcome.changed(), outcome.waiting(), outcome.skipped().size()), true);
        return outcome.changed();
    }
}
