// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permissions.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final CommandSource source;
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final PermissionSet permissions;

    public CommandSourceStack(CommandSource source, ServerPlayer player, MinecraftServer server, PermissionSet permissions) {
        this.source = source;
        this.player = player;
        this.server = server;
        this.permissions = permissions;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * Ignores broadcastToOps and always evaluates the message; when broadcastToOps is true,
     * Minecraft also sends the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        source.sendSystemMessage(message.get(), false);
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message, true);
    }
}
