// Stand-in for Minecraft's PathNavigation: walks its mob along a given Path, node by node.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Path path;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Path path, double speedModifier) {
        this.path = path;
        this.speedModifier = speedModifier;
        return path != null;
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
    }

    /** Steers toward the next node's centre at walking speed, jumping up to higher nodes; a reached node is passed. */
    public void tick() {
        if (isDone()) return;
        BlockPos node = path.getNodePos(path.getNextNodeIndex());
        double dx = node.getX() + 0.5 - mob.getX();
        double dz = node.getZ() + 0.5 - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5 && Math.abs(node.getY() - mob.getY()) < 1.0) {
            path.advance();
            if (path.isDone()) {
                Vec3 m = mob.getDeltaMovement();
                mob.setDeltaMovement(0, m.y, 0);
            }
            return;
        }
        // Minecraft's navigation passes each node to the mob's move and jump controls; this stub
        // sets velocity directly and makes the jump itself.
        double speed = 0.4 * mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        Vec3 m = mob.getDeltaMovement();
        double step = Math.min(speed, dist);
        double vy = m.y;
        if (node.getY() > mob.getY() + mob.maxUpStep() && mob.onGround()) vy = 0.42;
        mob.setDeltaMovement(dx / dist * step, vy, dz / dist * step);
    }
}
