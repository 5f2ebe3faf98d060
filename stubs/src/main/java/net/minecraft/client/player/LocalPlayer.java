package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's LocalPlayer: the player this client controls, in the client's level, with the permissions the server sent. */
public class LocalPlayer extends Player {
    private PermissionSet permissions = PermissionSet.NONE;

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public PermissionSet permissions() {
        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }
}
