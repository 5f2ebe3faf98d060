package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's LocalPlayer: the player this client controls, in the client's level. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }
}
