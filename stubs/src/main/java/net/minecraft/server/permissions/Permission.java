// Stand-in for Minecraft's Permission: a named permission granted from an operator level up.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {
}
