package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's PlayerList: the players on the server. */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** Joins a player: listed here and added to its level (the host posts the login event). */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
