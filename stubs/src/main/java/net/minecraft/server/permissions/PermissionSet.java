// Stand-in for Minecraft's PermissionSet: what a command source may do.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** The permissions of an operator level (0 for a plain player). */
    static PermissionSet ofLevel(int level) {
        return permission -> level >= permission.level();
    }
}
