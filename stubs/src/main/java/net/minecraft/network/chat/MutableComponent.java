// Stand-in for Minecraft's MutableComponent: a literal chat text whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Holds literal text only. withStyle(Style) merges just colour, click and hover, the only parts
 * this Style has, where the game's merge also covers formatting such as bold and font.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        style = modifier.apply(style);
        return this;
    }

    /** The given style's set parts replace the current ones; its unset parts keep the current ones. */
    public MutableComponent withStyle(Style given) {
        style = new Style(
                given.getColor() != null ? given.getColor() : style.getColor(),
                given.getClickEvent() != null ? given.getClickEvent() : style.getClickEvent(),
                given.getHoverEvent() != null ? given.getHoverEvent() : style.getHoverEvent());
        return this;
    }

    @Override
    public String getString() {
        var builder = new StringBuilder(text);
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && text.equals(component.text)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, style, siblings);
    }
}
