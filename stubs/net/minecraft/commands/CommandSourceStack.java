// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (the game is not available here).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** Who runs a command: the server it runs on, its permission level and where its feedback goes. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Tells the source of a command's success; the stand-in has no other operators to inform. */
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        output.accept(message.get());
    }
}
