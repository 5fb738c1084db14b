// Stand-in for Minecraft's Style: an immutable colour, click action and hover action of a chat text.
package net.minecraft.network.chat;

import java.util.Objects;

public final class Style {
    /** No colour and no events. */
    public static final Style EMPTY = new Style(null, null, null);

    private final TextColor color;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    /** Null parts are unset. */
    Style(TextColor color, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(TextColor color) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public TextColor getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(color, style.color)
                && Objects.equals(clickEvent, style.clickEvent) && Objects.equals(hoverEvent, style.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, clickEvent, hoverEvent);
    }
}
