// Stand-in for Minecraft's TextGizmo and its Style.
package net.minecraft.gizmos;

public final class TextGizmo {
    private TextGizmo() {}

    public record Style(int color, boolean centered, float scale) {
        public static Style forColorAndCentered(int color) {
            return new Style(color, true, 1.0f);
        }

        public Style withScale(float newScale) {
            return new Style(color, centered, newScale);
        }
    }
}
