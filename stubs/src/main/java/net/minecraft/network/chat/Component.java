// Stand-in for Minecraft's Component: a chat text with a style and appended sibling texts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text: this component's own text followed by its siblings' text, in order. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
