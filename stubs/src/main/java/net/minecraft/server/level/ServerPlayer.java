package net.minecraft.server.level;

import java.util.function.BiConsumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's ServerPlayer: the server's player, its game mode and permissions; messages go to an output. */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private BiConsumer<Component, Boolean> output = (message, overlay) ->
            System.out.println((overlay ? "[action bar] " : "") + message.getString());

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
        // Builds its own connection in the constructor, where Minecraft assigns one when the
        // player logs in, so it is never null here.
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Where chat lines and action-bar lines (overlay) sent to this player go; by default printed. */
    public void setOutput(BiConsumer<Component, Boolean> output) {
        this.output = output;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        output.accept(message, overlay);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), level(), permissions(), server, this);
    }
}
