// Stand-in for Minecraft's GuiGraphics: records each string, fill and item drawn instead of rendering it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One draw call, in screen coordinates: kind is "text", "fill", "item" or "decoration". */
    public record Drawn(String kind, String text, int x, int y, int x2, int y2, int color, ItemStack stack) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    public List<Drawn> drawn() {
        return drawn;
    }

    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn("text", text, x + offsetX, y + offsetY, x + offsetX + font.width(text), y + offsetY + font.lineHeight, color, null));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Corners are recorded exactly as given, while the real fill first swaps reversed corners so
     * that the first corner is the smaller one.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", null, x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY, color, null));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", null, x + offsetX, y + offsetY, x + offsetX + 16, y + offsetY + 16, 0, stack));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String count) {
        drawn.add(new Drawn("decoration", count, x + offsetX, y + offsetY, x + offsetX + 16, y + offsetY + 16, 0xFFFFFFFF, stack));
    }
}
