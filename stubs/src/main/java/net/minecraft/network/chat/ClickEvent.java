// Stand-in for Minecraft's ClickEvent: what clicking a chat text does.
package net.minecraft.network.chat;

public sealed interface ClickEvent {
    /** Copies the value to the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
