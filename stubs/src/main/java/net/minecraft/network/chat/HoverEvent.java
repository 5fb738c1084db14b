// Stand-in for Minecraft's HoverEvent: what hovering over a chat text shows.
package net.minecraft.network.chat;

public sealed interface HoverEvent {
    /** Shows the value as a tooltip. */
    record ShowText(Component value) implements HoverEvent {
    }
}
