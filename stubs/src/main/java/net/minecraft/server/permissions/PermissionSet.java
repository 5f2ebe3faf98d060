package net.minecraft.server.permissions;

/** Stand-in for Minecraft's PermissionSet: an operator level from 0 (none) to 4 (owner). */
public record PermissionSet(int level) {
    public static final PermissionSet NONE = new PermissionSet(0);
    public static final PermissionSet OWNER = new PermissionSet(4);
}
