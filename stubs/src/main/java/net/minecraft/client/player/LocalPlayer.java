package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's LocalPlayer: the player this client controls, in the client's level, with the permissions and game mode the server sent. */
public class LocalPlayer extends Player {
    private GameType gameType = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level) {
        super(level);
        level.addFreshEntity(this);
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /** The game mode the server sent. */
    public void setGameMode(GameType gameType) {
        this.gameType = gameType;
    }
}
