package net.minecraft.server.permissions;

/** Stand-in for Minecraft's PermissionCheck: a test on a permission set. */
@FunctionalInterface
public interface PermissionCheck {
    boolean check(PermissionSet permissions);
}
