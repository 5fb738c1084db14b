// Stand-in for Minecraft's TextColor: an RGB colour of a chat text.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor color && value == color.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }
}
