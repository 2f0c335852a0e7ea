// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(Style style) {
        // Replaces the style; the game's withStyle merges it onto the current style.
        this.style = style == null ? Style.EMPTY : style;
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
