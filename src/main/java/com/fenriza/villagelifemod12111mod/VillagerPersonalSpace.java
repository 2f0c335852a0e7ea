package com.fenriza.villagelifemod12111mod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Runs every tick for every server-side villager and shifts its position directly, instead of only
 * changing velocity.
 */
public final class VillagerPersonalSpace {
    // ===== COLLISION DISTANCES (buffer zones to prevent overlap) =====

    // Height threshold for considering two villagers on the same "layer"
    // Allows slight slope differences while still preventing same-level overlap
    private static final double MAX_HEIGHT_DIFF = 0.5;

    // Hard minimum distance - villagers MUST stay this far apart to avoid overlap
    // This accounts for villager width (0.6) plus a small safety margin
    private static final double HARD_MIN_DISTANCE = 0.65;

    // Wall clearance - villagers should maintain distance from walls
    private static final double WALL_CLEARANCE = 0.35;

    // Small threshold to prevent jitter from floating-point errors
    private static final double MOTION_THRESHOLD = 0.01;

    private static final int SCAN_DIRECTIONS = 8;

    private VillagerPersonalSpace() {
    }

    public static void register() {
        // Register tick event
        LivingEvent.LivingTickEvent.BUS.addListener(VillagerPersonalSpace::onVillagerUpdate);
    }

    private static void onVillagerUpdate(LivingEvent.LivingTickEvent event) {
        // Only on server side
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        Level world = villager.level();
        // The same radius sets both the neighbour range and the wall scan range. At zero or below,
        // every neighbour fails the distance test and nothing moves.
        double personalSpace = VillageLifeConfig.villagerPersonalSpace;

        // WALL AVOIDANCE: Scan for walls to determine max push distance in each direction
        // This prevents villagers from pushing each other into walls
        double[] availableSpace = scanAvailableSpace(villager, world, personalSpace);
        double spaceNorth = availableSpace[0]; // Negative Z
        double spaceSouth = availableSpace[1]; // Positive Z
        double spaceEast = availableSpace[2];  // Positive X
        double spaceWest = availableSpace[3];  // Negative X

        // Check if this villager is actively pathfinding or moving
        boolean isVillagerMoving = isActivelyMoving(villager);

        // Get nearby villagers within personal space range
        AABB searchBox = villager.getBoundingBox().inflate(personalSpace + 0.5, 1.0, personalSpace + 0.5);
        List<Villager> nearbyVillagers = world.getEntitiesOfClass(Villager.class, searchBox);

        double pushX = 0.0;
        double pushZ = 0.0;

        for (Villager other : nearbyVillagers) {
            if (other.getId() == villager.getId()) continue;

            // Calculate horizontal distance and height difference
            double dx = villager.getX() - other.getX();
            double dy = villager.getY() - other.getY();
            double dz = villager.getZ() - other.getZ();
            double distance2D = Math.sqrt(dx * dx + dz * dz);

            // HEIGHT FILTERING: Only villagers close in height are "on the same plane"
            // This prevents interference from villagers on different platforms or layers
            if (Math.abs(dy) > MAX_HEIGHT_DIFF) {
                continue; // Different height = different plane, ignore completely
            }

            // Only process if within the configured personal space radius
            if (distance2D >= personalSpace) {
                continue;
            }

            // Check if the other villager is also moving
            boolean isOtherMoving = isActivelyMoving(other);
            double pushForce = 0.0;

            // The pair's direction vector is undefined here, so each villager pushes along an
            // angle taken from its own id. For example, id 10 gives 1.0 rad, a push of about
            // (0.081, 0.126). Different ids usually push the two villagers apart.
            if (distance2D < 0.05) {
                // EXACT OVERLAP HANDLING: Villagers are on top of each other
                // This can happen when they spawn together or get stuck
                // Push in a direction based on the entity ID to ensure variety
                double angle = (villager.getId() * 0.1) % (Math.PI * 2);
                pushX += Math.cos(angle) * 0.15;
                pushZ += Math.sin(angle) * 0.15;
                continue;
            }

            // Calculate normalized direction away from the other villager
            double nx = dx / distance2D;
            double nz = dz / distance2D;

            // PUSH FORCE CALCULATION - Different behavior based on movement state

            if (distance2D < HARD_MIN_DISTANCE) {
                // CRITICAL OVERLAP: Nearly touching, need immediate separation
                // This always applies regardless of movement state
                pushForce = 0.12;
            } else if (isOtherMoving && !isVillagerMoving) {
                // MOVING VILLAGER APPROACHES STATIONARY: Stationary one should give way
                // Stationary villagers get pushed BACKWARD (away from the moving one)
                // This creates the effect of villagers stepping aside to let others pass
                double t = 1.0 - (distance2D / personalSpace);
                pushForce = 0.1 * t;

            } else if (isVillagerMoving && !isOtherMoving) {
                // THIS VILLAGER IS MOVING, OTHER IS STATIONARY
                // The stationary villager is the one who should give way
                // So we DON'T push the moving villager here - let the other one handle it
                pushForce = 0; // Don't push the moving villager

            } else if (!isVillagerMoving && !isOtherMoving) {
                // BOTH STATIONARY: Gentle spacing to prevent visual overlap
                // Much softer push so stationary villagers don't jitter
                double t = 1.0 - (distance2D / personalSpace);
                pushForce = 0.03 * t * t; // Quadratic falloff for smoother feel

            } else {
                // BOTH MOVING: Moderate push to prevent collision
                double t = 1.0 - (distance2D / personalSpace);
                pushForce = 0.04 * t;
            }

            // Apply push direction (away from the other villager)
            pushX += nx * pushForce;
            pushZ += nz * pushForce;
        }

        // WALL AVOIDANCE: Limit push force to available space
        // If there's a wall in the push direction, reduce the force
        if (pushX > 0) {
            // Pushing East - check eastern space
            pushX = Math.min(pushX, spaceEast * 0.5);
        } else if (pushX < 0) {
            // Pushing West - check western space
            pushX = Math.max(pushX, -spaceWest * 0.5);
        }

        if (pushZ > 0) {
            // Pushing South - check southern space
            pushZ = Math.min(pushZ, spaceSouth * 0.5);
        } else if (pushZ < 0) {
            // Pushing North - check northern space
            pushZ = Math.max(pushZ, -spaceNorth * 0.5);
        }

        // Don't process tiny movements (prevents jitter)
        if (Math.abs(pushX) <= 0.001 && Math.abs(pushZ) <= 0.001) {
            return;
        }

        // Clamp final push to maximum in all axes
        double maxStep = 0.12;
        pushX = Math.max(-maxStep, Math.min(maxStep, pushX));
        pushZ = Math.max(-maxStep, Math.min(maxStep, pushZ));

        // Move the villager instead of just setting velocity
        // This ensures actual position change and visual separation
        villager.move(MoverType.SELF, new Vec3(pushX, 0, pushZ));
    }

    /**
     * Scan surrounding blocks to determine available space in each direction.
     * This prevents villagers from being pushed into walls or other blocks.
     *
     * Returns array: [north (-Z), south (+Z), east (+X), west (-X)]
     * Each value is the distance to the nearest obstacle, minus the buffer.
     */
    private static double[] scanAvailableSpace(Villager villager, Level world, double maxRange) {
        double[] space = new double[4]; // [North, South, East, West]

        // Default to maximum range (no obstacles found yet)
        space[0] = maxRange;
        space[1] = maxRange;
        space[2] = maxRange;
        space[3] = maxRange;

        double vx = villager.getX();
        double vz = villager.getZ();
        int vy = (int) Math.floor(villager.getY());

        // Scan in a grid around the villager
        int scanRadius = (int) Math.ceil(maxRange) + 1;

        for (int dx = -scanRadius; dx <= scanRadius; dx++) {
            for (int dz = -scanRadius; dz <= scanRadius; dz++) {
                // Skip center (where the villager is)
                if (dx == 0 && dz == 0) continue;

                // Check at villager's level and one above (for slopes/doorways)
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos checkPos = BlockPos.containing(
                            Math.floor(vx) + dx,
                            vy + dy,
                            Math.floor(vz) + dz
                    );

                    BlockState state = world.getBlockState(checkPos);
                    if (state.blocksMotion()) {
                        // Found a solid block - calculate distance to its edge; a block nearer
                        // than WALL_CLEARANCE leaves no space in that direction

                        // Check each direction from the villager
                        // East (+X)
                        if (checkPos.getX() > vx) {
                            double distToBlock = checkPos.getX() - vx - WALL_CLEARANCE;
                            if (distToBlock < space[2]) {
                                // Only count blocks roughly in line with the villager
                                double blockMinZ = checkPos.getZ();
                                double blockMaxZ = checkPos.getZ() + 1;
                                double centerZ = (blockMinZ + blockMaxZ) / 2;
                                // Only blocks whose centre lies within 0.8 of the villager on the
                                // other axis are treated as in line with this direction.
                                if (Math.abs(centerZ - vz) < 0.8) { // Block is roughly in our path
                                    space[2] = Math.max(0, distToBlock);
                                }
                            }
                        }

                        // West (-X)
                        if (checkPos.getX() + 1 < vx) {
                            double distToBlock = vx - (checkPos.getX() + 1) - WALL_CLEARANCE;
                            if (distToBlock < space[3]) {
                                double blockMinZ = checkPos.getZ();
                                double blockMaxZ = checkPos.getZ() + 1;
                                double centerZ = (blockMinZ + blockMaxZ) / 2;
                                if (Math.abs(centerZ - vz) < 0.8) {
                                    space[3] = Math.max(0, distToBlock);
                                }
                            }
                        }

                        // South (+Z)
                        if (checkPos.getZ() > vz) {
                            double distToBlock = checkPos.getZ() - vz - WALL_CLEARANCE;
                            if (distToBlock < space[1]) {
                                double blockMinX = checkPos.getX();
                                double blockMaxX = checkPos.getX() + 1;
                                double centerX = (blockMinX + blockMaxX) / 2;
                                if (Math.abs(centerX - vx) < 0.8) {
                                    space[1] = Math.max(0, distToBlock);
                                }
                            }
                        }

                        // North (-Z)
                        if (checkPos.getZ() + 1 < vz) {
                            double distToBlock = vz - (checkPos.getZ() + 1) - WALL_CLEARANCE;
                            if (distToBlock < space[0]) {
                                double blockMinX = checkPos.getX();
                                double blockMaxX = checkPos.getX() + 1;
                                double centerX = (blockMinX + blockMaxX) / 2;
                                if (Math.abs(centerX - vx) < 0.8) {
                                    space[0] = Math.max(0, distToBlock);
                                }
                            }
                        }
                    }
                }
            }
        }

        return space;
    }

    /**
     * Check if a villager is actively moving towards a destination.
     * This is true if:
     * - They have an active pathfinding goal
     * - They are currently moving (has velocity above threshold)
     */
    private static boolean isActivelyMoving(Villager villager) {
        // Check if villager has an active path to follow
        boolean hasActivePath = villager.getNavigation().getPath() != null
                && villager.getNavigation().isInProgress();

        // Check if villager is actually moving (has significant velocity)
        double speed = Math.sqrt(
                villager.getDeltaMovement().x * villager.getDeltaMovement().x +
                        villager.getDeltaMovement().z * villager.getDeltaMovement().z
        );
        boolean isMoving = speed > MOTION_THRESHOLD;

        // Consider villager as "moving" if they have a path OR are moving
        return hasActivePath || isMoving;
    }
}
