// Stand-in for Minecraft's GizmoStyle: a filled or stroked debug shape's colour.
package net.minecraft.gizmos;

public record GizmoStyle(int color, boolean filled, float strokeWidth) {
    public static GizmoStyle fill(int color) {
        return new GizmoStyle(color, true, 0);
    }

    public static GizmoStyle stroke(int color, float width) {
        return new GizmoStyle(color, false, width);
    }
}
