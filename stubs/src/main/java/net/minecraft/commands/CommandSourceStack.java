package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permissions; feedback goes to the host's output. */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final @Nullable ServerLevel level;
    private final PermissionSet permissions;
    private final @Nullable MinecraftServer server;
    private final @Nullable Entity entity;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, @Nullable ServerLevel level, PermissionSet permissions,
            @Nullable MinecraftServer server, @Nullable Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.server = server;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored. When it is true, Minecraft also relays the message to
        // operators.
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
