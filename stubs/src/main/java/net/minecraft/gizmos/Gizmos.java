// Stand-in for Minecraft's Gizmos: debug shapes are kept in a list (cleared each client tick) instead of drawn.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    /** One emitted gizmo: kind (cuboid, point, line, circle, text), its points, colour, size and text. */
    public record Gizmo(String kind, List<Vec3> points, int color, float size, String text) {
    }

    private static final List<Gizmo> EMITTED = new ArrayList<>();

    private Gizmos() {}

    public static List<Gizmo> emitted() {
        return EMITTED;
    }

    public static void clear() {
        EMITTED.clear();
    }

    public static void cuboid(AABB box, GizmoStyle style) {
        EMITTED.add(new Gizmo("cuboid", List.of(new Vec3(box.minX, box.minY, box.minZ), new Vec3(box.maxX, box.maxY, box.maxZ)), style.color(), 0, null));
    }

    public static void point(Vec3 pos, int color, float size) {
        EMITTED.add(new Gizmo("point", List.of(pos), color, size, null));
    }

    public static void line(Vec3 from, Vec3 to, int color, float width) {
        EMITTED.add(new Gizmo("line", List.of(from, to), color, width, null));
    }

    public static void circle(Vec3 center, float radius, GizmoStyle style) {
        EMITTED.add(new Gizmo("circle", List.of(center), style.color(), radius, null));
    }

    public static void billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        EMITTED.add(new Gizmo("text", List.of(pos), style.color(), style.scale(), text));
    }
}
