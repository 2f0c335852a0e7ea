package com.fenriza.villagelifemod12111mod;

import java.util.Collection;
import java.util.List;

import com.fenriza.villagelifemod12111mod.CustomIronGolem.HeightmapPathfinder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;

/**
 * Debug visualization system for collision, pathing, and distress systems
 */
public final class DebugVisualizers {
    private DebugVisualizers() {
    }
    
    /**
     * Register all debug visualizer event handlers
     */
    public static void registerAll() {
        // The flag is read only here, once: turning it on later adds no listeners, while each
        // visualizer's own flag is re-read every tick. Calling this twice adds a second set of
        // listeners.
        if (!VillageLifeConfig.showDebugVisualizers) {
            return; // Don't register if disabled
        }
        
        // Register each visualizer type
        PathVisualizer.register();
        // This draws the same current path as PathVisualizer, with circles instead of points, so
        // both show at once when showPathLines and showGolemPath are both on.
        GolemPathVisualizer.register();
        GolemHeightVisualizer.register();
        VillagerSpaceVisualizer.register();
        DistressVisualizer.register();
    }
    
    
    /**
     * Golem path finding visualizer
     * Shows golem pathfinding with detailed node information
     */
    public static class PathVisualizer {
        public static void register() {
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
                Minecraft mc = Minecraft.getInstance();
                // Both are null when no world is loaded, and performViz uses both.
                if (mc.level == null || mc.player == null) return;
                
                // Only render if enabled in config (shows both path lines and node details)
                if (!VillageLifeConfig.showPathLines) return;
                
                performViz(mc);
            });
        }
        
        private static void performViz(Minecraft mc) {
            LocalPlayer player = mc.player;
            
            // Get all golems near player
            AABB searchBox = player.getBoundingBox().inflate(64.0);
            // The inflated box is a cube, so golems up to about 64·√3 ≈ 111 blocks away at its
            // corners are returned. Only the current path is cut back to a 64-block sphere below;
            // failed paths and markers are drawn for everything in the cube.
            List<CustomIronGolem> golems = mc.level.getEntitiesOfClass(
                CustomIronGolem.class,
                searchBox,
                g -> true
            );
            
            // Draw paths for golems (red line if failed, colored waypoints if working)
            for (CustomIronGolem golem : golems) {
                // Draw failed paths first (red line)
                List<HeightmapPathfinder.Waypoint> failedPath = golem.getFailedPath();
                if (failedPath != null && !failedPath.isEmpty()) {
                    renderFailedPath(failedPath);
                }
                
                // Then draw current pathfinding path if active
                List<HeightmapPathfinder.Waypoint> path = golem.getCurrentPath();
                if (path != null && !path.isEmpty()) {
                    // Filter by distance to player
                    Vec3 golemPos = golem.position();
                    Vec3 playerPos = player.position();
                    double dist = golemPos.distanceTo(playerPos);
                    
                    // 3D distance between the golem's and the player's positions, with exactly 64
                    // included.
                    if (dist <= 64.0) {
                        renderGolemPath(golem, path);
                    }
                }
                
                // Draw small marker at current golem position
                renderGolemMarker(golem);
            }
        }
        
        private static void renderGolemMarker(CustomIronGolem golem) {
            // Small cyan marker showing golem head position
            double x = golem.getX();
            double y = golem.getY() + 3.0; // Head position
            double z = golem.getZ();
            
            double s = 0.3;
            Gizmos.cuboid(
                new AABB(x - s, y - s, z - s, x + s, y + s, z + s),
                GizmoStyle.fill(color(0.4f, 0.8f, 1.0f, 1.0f))
            );
        }
        
        private static void renderGolemPath(CustomIronGolem golem, 
                                           List<HeightmapPathfinder.Waypoint> path) {
            int currentWaypointIndex = golem.getCurrentWaypointIndex();
            
            // Each segment takes the color of its starting waypoint, so the segment leaving the
            // current waypoint is yellow.
            for (int i = 0; i < path.size(); i++) {
                HeightmapPathfinder.Waypoint wp = path.get(i);
                
                // y is at feet level, so add 1.5 to render at the golem's body height
                double renderY = wp.y + 1.5;
                int c = pathColor(i, currentWaypointIndex);
                
                // The current waypoint is largest (0.2), passed ones smallest (0.08) and upcoming
                // ones in between (0.12). An index of -1 marks every waypoint as upcoming; an
                // index at or past path.size() marks all as passed and none as current.
                float size = (i == currentWaypointIndex) ? 0.2f : (i < currentWaypointIndex) ? 0.08f : 0.12f;
                Gizmos.point(new Vec3(wp.x, renderY, wp.z), c, size);
                
                // Line to next waypoint
                if (i < path.size() - 1) {
                    HeightmapPathfinder.Waypoint nxt = path.get(i + 1);
                    Gizmos.line(
                        new Vec3(wp.x, renderY, wp.z), 
                        new Vec3(nxt.x, nxt.y + 1.5, nxt.z), 
                        c, 
                        3.0f
                    );
                }
            }
        }
        
        /**
         * A one-waypoint path draws only the end marker, with no lines.
         */
        private static void renderFailedPath(List<HeightmapPathfinder.Waypoint> path) {
            int c = color(1.0f, 0.2f, 0.2f, 0.9f);
            
            // Draw line connecting failed path waypoints
            for (int i = 0; i < path.size() - 1; i++) {
                HeightmapPathfinder.Waypoint from = path.get(i);
                HeightmapPathfinder.Waypoint to = path.get(i + 1);
                Gizmos.line(
                    new Vec3(from.x, from.y + 1.5, from.z), 
                    new Vec3(to.x, to.y + 1.5, to.z),
                    c,
                    4.0f
                );
            }
            
            // Draw larger red marker at failed destination
            if (!path.isEmpty()) {
                HeightmapPathfinder.Waypoint last = path.get(path.size() - 1);
                double y = last.y + 1.5;
                double s = 0.25;
                Gizmos.cuboid(
                    new AABB(last.x - s, y - s, last.z - s, last.x + s, y + s, last.z + s),
                    GizmoStyle.fill(color(1.0f, 0.0f, 0.0f, 1.0f))
                );
            }
        }
        
        private static int pathColor(int i, int currentWaypointIndex) {
            if (i == currentWaypointIndex) {
                return color(1.0f, 1.0f, 0.0f, 1.0f); // Yellow for current waypoint
            } else if (i < currentWaypointIndex) {
                return color(0.2f, 0.4f, 0.5f, 0.6f); // Dark cyan for completed waypoints
            } else {
                return color(0.4f, 0.8f, 1.0f, 0.9f); // Light blue for future waypoints
            }
        }
        
        private static int color(float r, float g, float b, float a) {
            // Packs 0..1 channels into an ARGB int, truncating rather than rounding: 0.9f gives
            // 229, 0.8f gives 204, 0.6f gives 153 and 1.0f gives 255. Inputs must stay within
            // 0..1, because a value above 1 needs more than 8 bits and bleeds into the next
            // channel. Full alpha makes the int negative, as usual for ARGB.
            int rv = (int)(r * 255);
            int gv = (int)(g * 255);
            int bv = (int)(b * 255);
            int av = (int)(a * 255);
            return (av << 24) | (rv << 16) | (gv << 8) | bv;
        }
    }
    
    /**
     * Golem pathfinding visualizer
     * Shows finalized golem pathfinding path
     */
    public static class GolemPathVisualizer {
        public static void register() {
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null || mc.player == null) return;
                
                // Only render if enabled in config
                if (!VillageLifeConfig.showGolemPath) return;
                
                performViz(mc);
            });
        }
        
        private static void performViz(Minecraft mc) {
            // A 48-block cube, smaller than PathVisualizer's 64, with no further distance filter.
            AABB search = mc.player.getBoundingBox().inflate(48.0);
            List<CustomIronGolem> golems = mc.level.getEntitiesOfClass(
                CustomIronGolem.class,
                search,
                g -> true
            );
            
            for (CustomIronGolem golem : golems) {
                List<HeightmapPathfinder.Waypoint> path = golem.getCurrentPath();
                // A golem without a current path still gets the red marker, so every golem in
                // range is marked.
                if (path == null || path.isEmpty()) {
                    // Draw red sphere marker at golem position
                    drawSphereMarker(golem);
                    continue;
                }
                
                int currentWaypointIndex = golem.getCurrentWaypointIndex();
                
                for (int i = 0; i < path.size(); i++) {
                    HeightmapPathfinder.Waypoint wp = path.get(i);
                    
                    // Render at golem body height
                    // y is already at feet level, so add 1.5 for center of mass
                    double renderY = wp.y + 1.5;
                    int c = pathColor(i, currentWaypointIndex);
                    
                    // Draw small circle at waypoint
                    Gizmos.circle(new Vec3(wp.x, renderY, wp.z), 0.5f, GizmoStyle.stroke(c, 2.0f));
                    
                    // Line to next waypoint
                    if (i < path.size() - 1) {
                        HeightmapPathfinder.Waypoint nxt = path.get(i + 1);
                        Gizmos.line(
                            new Vec3(wp.x, renderY, wp.z), 
                            new Vec3(nxt.x, nxt.y + 1.5, nxt.z), 
                            c, 
                            2.0f
                        );
                    }
                }
                
                drawSphereMarker(golem);
            }
        }
        
        private static void drawSphereMarker(CustomIronGolem golem) {
            Gizmos.point(
                new Vec3(golem.getX(), golem.getY() + 3.5, golem.getZ()), 
                color(1.0f, 0.0f, 0.0f, 0.9f), 
                0.5f
            );
        }
        
        private static int pathColor(int i, int currentWaypointIndex) {
            if (i == currentWaypointIndex) {
                return color(1.0f, 1.0f, 0.0f, 1.0f); // Yellow for current waypoint
            } else if (i < currentWaypointIndex) {
                return color(0.2f, 0.4f, 0.5f, 0.6f); // Dark cyan for completed waypoints
            } else {
                return color(0.4f, 0.8f, 1.0f, 0.9f); // Light blue for future waypoints
            }
        }
        
        private static int color(float r, float g, float b, float a) {
            int rv = (int)(r * 255);
            int gv = (int)(g * 255);
            int bv = (int)(b * 255);
            int av = (int)(a * 255);
            return (av << 24) | (rv << 16) | (gv << 8) | bv;
        }
    }
    
    /**
     * Golem heightmap visualizer
     * Shows the collision grid for the nearest golem (7x7x7)
     */
    public static class GolemHeightVisualizer {
        // Half-width of a grid square in world coordinates
        private static final double HALF = 0.48; // 0.96 size
        /**
         * HALF of 0.48 leaves a 0.04 gap between neighboring squares. Squares span 0.01 to 0.02
         * above the surface, and numbers at twice THICKNESS sit level with their upper face.
         */
        private static final double THICKNESS = 0.01; // 1cm thickness
        
        public static void register() {
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null || mc.player == null) return;
                
                // Only render if enabled in config
                if (!VillageLifeConfig.showHeightMap) return;
                
                performViz(mc);
            });
        }
        
        private static void performViz(Minecraft mc) {
            LocalPlayer player = mc.player;
            
            // Find closest golem
            CustomIronGolem nearestGolem = null;
            // Only golems strictly closer than 50 blocks in 3D qualify, although the search cube
            // reaches farther at its corners. Squared distances are compared, and on a tie the
            // first golem found is kept.
            double nearestDist = 50.0; // Max render distance
            double nearestDistSq = nearestDist * nearestDist;
            
            List<CustomIronGolem> golems = mc.level.getEntitiesOfClass(
                CustomIronGolem.class,
                player.getBoundingBox().inflate(nearestDist),
                g -> true
            );
            
            for (CustomIronGolem golem : golems) {
                double distSq = golem.distanceToSqr(player);
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearestDist = Math.sqrt(distSq);
                    nearestGolem = golem;
                }
            }
            
            if (nearestGolem == null) return; // No golem nearby
            
            // Render heightmap grid from GridAnalyzer data if available, otherwise derive on client
            renderGrid(mc, nearestGolem);
        }
        
        private static void renderGrid(Minecraft mc, CustomIronGolem golem) {
            // With no analyzer nothing is drawn, not even the client-side fallback.
            CustomIronGolem.GolemGridAnalyzer analyzer = golem.getGridAnalyzer();
            if (analyzer == null) {
                return;
            }
            
            // Check if grid is initialized
            boolean gridInitialized = (analyzer.getCenterX() != 0 || analyzer.getCenterY() != 0 || analyzer.getCenterZ() != 0);
            
            // A grid whose center is exactly 0,0,0 counts as uninitialized, so it is rebuilt from
            // client blocks instead.
            if (gridInitialized) {
                // Grid is initialized - use GridAnalyzer data
                renderFromGridData(analyzer, mc.level);
            } else {
                // Grid not initialized - derive from client level
                renderClientSide(mc.level, golem);
            }
        }
        
        /**
         * Render from GridAnalyzer data (when grid is initialized)
         */
        private static void renderFromGridData(CustomIronGolem.GolemGridAnalyzer analyzer, Level level) {
            // Render colored grid squares first
            for (int gridX = 0; gridX < 7; gridX++) {
                for (int gridZ = 0; gridZ < 7; gridZ++) {
                    // A column with no cell marked isSurface is left blank in both passes.
                    CustomIronGolem.GolemGridAnalyzer.BlockData surfaceData = findSurface(analyzer, gridX, gridZ);
                    if (surfaceData == null) continue;
                    
                    double x = surfaceData.blockX + 0.5;
                    double y = surfaceData.blockY + THICKNESS;
                    double z = surfaceData.blockZ + 0.5;
                    
                    // Relative position from center
                    int dx = gridX - 3; // Grid center is at (3,3)
                    // Only the eight cells around the center have dx and dz within ±1, so only
                    // they can turn green; the 40 outer cells are colored from passability alone.
                    int dz = gridZ - 3;
                    
                    // Check direction walkability
                    boolean isWalkablePair = isDirectionWalkable(analyzer, dx, dz);
                    
                    if (isWalkablePair && !(dx == 0 && dz == 0)) {
                        // Walkable direction - green
                        drawFlatSquare(x, y, z, 0.0f, 1.0f, 0.0f, 0.8f);
                    } else {
                        // Non-walkable or center - use passability value color
                        float passability = surfaceData.passabilityValue;
                        // This color band is [-1, 1] inclusive, while walkability uses (-2, 2)
                        // exclusive. A cell at 1.5 still counts toward walkable lines but is drawn
                        // red here; 1.0 is cyan and 1.01 is red.
                        if (passability >= -1.0f && passability <= 1.0f) {
                            // Walkable passability value - cyan
                            drawFlatSquare(x, y, z, 0.0f, 1.0f, 1.0f, 0.6f);
                        } else {
                            // Non-walkable - red
                            drawFlatSquare(x, y, z, 1.0f, 0.0f, 0.0f, 0.4f);
                        }
                    }
                }
            }
            
            // Render numbers on top (after all blocks are drawn)
            for (int gridX = 0; gridX < 7; gridX++) {
                for (int gridZ = 0; gridZ < 7; gridZ++) {
                    CustomIronGolem.GolemGridAnalyzer.BlockData surfaceData = findSurface(analyzer, gridX, gridZ);
                    if (surfaceData == null) continue;
                    
                    double x = surfaceData.blockX + 0.5;
                    double y = surfaceData.blockY + THICKNESS * 2; // Render above blocks
                    double z = surfaceData.blockZ + 0.5;
                    
                    // Render passability value number
                    drawNumber(x, y, z, surfaceData.passabilityValue);
                }
            }
        }
        
        /**
         * Find the surface block data for a given grid position
         */
        private static CustomIronGolem.GolemGridAnalyzer.BlockData findSurface(
                CustomIronGolem.GolemGridAnalyzer analyzer, int gridX, int gridZ) {
            // Layers are scanned from gridY 0 upward and the first surface cell wins, so the
            // lowest one is used if a column has several. getGridBlock takes x, then z, then y.
            for (int gridY = 0; gridY < 7; gridY++) {
                CustomIronGolem.GolemGridAnalyzer.BlockData data = analyzer.getGridBlock(gridX, gridZ, gridY);
                if (data != null && data.isSurface) {
                    return data;
                }
            }
            return null;
        }
        
        /**
         * Check if the golem can walk in a direction: at least one 3-block line through the
         * target position must be walkable. The golem is centered at (3,3) in a 7x7 grid, so dx,dz range from -1 to 1.
         */
        private static boolean isDirectionWalkable(CustomIronGolem.GolemGridAnalyzer analyzer, int dx, int dz) {
            // Golem is centered at (3,3) in the grid, so dx and dz should only be -1, 0, or 1
            // If dx,dz is beyond ±1, the direction is not walkable
            if (dx == 0 && dz == 0) return false;
            // With dx and dz within ±1, the target is a cell from 2 to 4 on each axis and every
            // line below stays within 1..5, so check3BlockLine never rejects them on bounds. For
            // dx=1, dz=1, diagonal line 1 covers (3,3), (4,4), (5,5) and runs through the golem's
            // own cell.
            if (Math.abs(dx) > 1 || Math.abs(dz) > 1) return false; // Out of bounds - all segments fail
            
            // Check if ANY of the 4 possible 3-block segments are walkable:
            // 1. Horizontal: positions at (3+dx-1,3+dz), (3+dx,3+dz), (3+dx+1,3+dz)
            // 2. Perpendicular: positions at (3+dx,3+dz-1), (3+dx,3+dz), (3+dx,3+dz+1)
            // 3. Diagonal line 1: ((3+dx-1,3+dz-1), (3+dx,3+dz), (3+dx+1,3+dz+1))
            // 4. Diagonal line 2: ((3+dx+1,3+dz-1), (3+dx,3+dz), (3+dx-1,3+dz+1))
            
            // One of the 4 segments must be walkable. They don't need to all be walkable.
            boolean hasValidLine = false;
            
            // Check horizontal line
            if (check3BlockLine(analyzer, dx - 1, dz, dx, dz, dx + 1, dz)) {
                hasValidLine = true;
            }
            // Check vertical line
            if (check3BlockLine(analyzer, dx, dz - 1, dx, dz, dx, dz + 1)) {
                hasValidLine = true;
            }
            // Check diagonal line 1
            if (check3BlockLine(analyzer, dx - 1, dz - 1, dx, dz, dx + 1, dz + 1)) {
                hasValidLine = true;
            }
            // Check diagonal line 2
            if (check3BlockLine(analyzer, dx + 1, dz - 1, dx, dz, dx - 1, dz + 1)) {
                hasValidLine = true;
            }
            
            // If no valid 3-block line found, return false
            if (!hasValidLine) {
                return false;
            }
            
            // Even if a 3-block line works, a blocked target position prevents movement
            // If the block at the target position has a high passabilityValue, it's blocked
            if (analyzer != null) {
                // Look for the first grid block at gridY=0 before checking the target
                for (int gridX = 0; gridX < 7; gridX++) {
                    for (int gridZ = 0; gridZ < 7; gridZ++) {
                        // The target test below does not depend on gridX or gridZ. These loops
                        // only make it run when layer 0 holds at least one block; if layer 0 is
                        // empty, the target's passability is not checked here at all.
                        CustomIronGolem.GolemGridAnalyzer.BlockData centerBlock = analyzer.getGridBlock(gridX, gridZ, 0);
                        if (centerBlock != null) {
                            // Check if the target position has a blocked passabilityValue (>= 2.0)
                            int targetGridX = 3 + dx;
                            int targetGridZ = 3 + dz;
                            if (targetGridX >= 0 && targetGridX < 7 && targetGridZ >= 0 && targetGridZ < 7) {
                                CustomIronGolem.GolemGridAnalyzer.BlockData targetBlock = findSurface(analyzer, targetGridX, targetGridZ);
                                if (targetBlock != null && targetBlock.passabilityValue >= 2.0f) {
                                    // Target position is blocked - return false
                                    return false;
                                }
                            }
                            break; // Only need to check once
                        }
                    }
                    // Only check once to avoid double nested loops
                    if (analyzer.getGridBlock(gridX, 0, 0) != null) {
                        break;
                    }
                }
            }
            
            // For diagonal movement, also check corner blocks
            if (dx != 0 && dz != 0) {
                // Both orthogonal neighbors of a diagonal target must exist and be below 2. A
                // missing neighbor blocks the diagonal, whereas a missing target cell above does
                // not.
                CustomIronGolem.GolemGridAnalyzer.BlockData corner1 = findSurface(analyzer, 3 + dx, 3);
                CustomIronGolem.GolemGridAnalyzer.BlockData corner2 = findSurface(analyzer, 3, 3 + dz);
                if (corner1 == null || corner2 == null) return false;
                if (corner1.passabilityValue >= 2.0f || corner2.passabilityValue >= 2.0f) return false;
            }
            
            return true;
        }
        
        /**
         * Check if a 3-block line in the grid is walkable
         * Gets surface blocks at the given grid coordinates and checks if all 3 have walkable passabilityValue
         * Walkable range is (-2, 2) exclusive
         */
        private static boolean check3BlockLine(CustomIronGolem.GolemGridAnalyzer analyzer, 
                                               int dx1, int dz1, int dx2, int dz2, int dx3, int dz3) {
            // Check bounds - if any position is out of the 7x7 grid, the line is out of bounds (invalid)
            int x1 = 3 + dx1, z1 = 3 + dz1;
            int x2 = 3 + dx2, z2 = 3 + dz2;
            int x3 = 3 + dx3, z3 = 3 + dz3;
            
            // Offsets -3..3 map to indices 0..6. Any index outside that fails the line instead of
            // reaching getGridBlock.
            if (x1 < 0 || x1 >= 7 || z1 < 0 || z1 >= 7) return false;
            if (x2 < 0 || x2 >= 7 || z2 < 0 || z2 >= 7) return false;
            if (x3 < 0 || x3 >= 7 || z3 < 0 || z3 >= 7) return false;
            
            // Get surface blocks at each position
            CustomIronGolem.GolemGridAnalyzer.BlockData block1 = findSurface(analyzer, x1, z1);
            CustomIronGolem.GolemGridAnalyzer.BlockData block2 = findSurface(analyzer, x2, z2);
            CustomIronGolem.GolemGridAnalyzer.BlockData block3 = findSurface(analyzer, x3, z3);
            
            // If any block is missing, the line is invalid
            if (block1 == null || block2 == null || block3 == null) return false;
            
            // Check if all 3 blocks have walkable passabilityValue
            return inWalkableRange(block1.passabilityValue) && 
                   inWalkableRange(block2.passabilityValue) && 
                   inWalkableRange(block3.passabilityValue);
        }
        
        /**
         * Check if a passabilityValue is in the walkable range
         * Walkable range: (-2, 2) exclusive
         * - Lava (3), doors (2) and other values of 2 or more are not walkable
         */
        private static boolean inWalkableRange(float passabilityValue) {
            // Both ends are excluded: 1.99 and -1.99 pass, 2.0 and -2.0 fail.
            return passabilityValue > -2.0f && passabilityValue < 2.0f;
        }
        
        /**
         * Render from client side (when grid is not initialized)
         */
        private static void renderClientSide(Level level, CustomIronGolem golem) {
            // Floored like Y, so at negative coordinates the center column is the golem's own block.
            int centerX = (int) Math.floor(golem.getX());
            int centerZ = (int) Math.floor(golem.getZ());
            int golemY = (int) Math.floor(golem.getY());
            
            // Find surface Y at entity position
            float centerTerrainHeight = findTerrainHeightUnderEntity(level, centerX, centerZ, golemY);
            
            // Render colored grid squares first
            for (int dx = -3; dx <= 3; dx++) {
                // Every cell is recomputed from world blocks on every tick, and the number pass
                // below repeats the same scans.
                for (int dz = -3; dz <= 3; dz++) {
                    int blockX = centerX + dx;
                    int blockZ = centerZ + dz;
                    
                    // Find surface Y
                    float surfaceY = scanSurfaceY(level, blockX, blockZ, centerTerrainHeight);
                    
                    // Calculate terrain difference and obstacle height
                    float terrainDiff = (dx == 0 && dz == 0) ? 0.0f : (surfaceY - centerTerrainHeight);
                    // The checked block is (int)surfaceY + 1. A full block at y=63 gives surfaceY
                    // 64.0, so the block at 65 is checked. A bottom slab at 64 gives 64.5, which
                    // also checks 65.
                    float obstacleHeight = scanObstacleHeight(level, blockX, (int)surfaceY + 1, blockZ);
                    // Example: a neighbor surface of 65.0 against a center of 64.0 gives
                    // terrainDiff 1.0. With nothing in the checked block the value is 1.0 (cyan);
                    // lava there makes it 4.0.
                    float displayValue = terrainDiff + obstacleHeight;
                    
                    // Block center coordinates
                    double x = blockX + 0.5;
                    // The square sits on the whole-block part of surfaceY, so a slab surface at
                    // 64.5 draws its square at 64.01, inside the slab.
                    double y = (int)surfaceY + THICKNESS;
                    double z = blockZ + 0.5;
                    
                    // Check direction walkability
                    boolean isWalkablePair = isDirectionWalkableClientSide(level, centerX, centerZ, centerTerrainHeight, dx, dz);
                    
                    // Same rule as the grid path: green only for walkable neighbors, otherwise
                    // cyan for [-1, 1] and red for anything else. The center is colored by its
                    // obstacle value alone.
                    if (isWalkablePair && !(dx == 0 && dz == 0)) {
                        // Walkable direction - green
                        drawFlatSquare(x, y, z, 0.0f, 1.0f, 0.0f, 0.8f);
                    } else {
                        // Non-walkable or center - use passability value color
                        if (displayValue >= -1.0f && displayValue <= 1.0f) {
                            // Walkable passability value - cyan
                            drawFlatSquare(x, y, z, 0.0f, 1.0f, 1.0f, 0.6f);
                        } else {
                            // Non-walkable - red
                            drawFlatSquare(x, y, z, 1.0f, 0.0f, 0.0f, 0.4f);
                        }
                    }
                }
            }
            
            // Render numbers on top (after all blocks are drawn)
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    int blockX = centerX + dx;
                    int blockZ = centerZ + dz;
                    
                    // Find surface Y
                    float surfaceY = scanSurfaceY(level, blockX, blockZ, centerTerrainHeight);
                    
                    // Calculate terrain difference and obstacle height
                    float terrainDiff = (dx == 0 && dz == 0) ? 0.0f : (surfaceY - centerTerrainHeight);
                    float obstacleHeight = scanObstacleHeight(level, blockX, (int)surfaceY + 1, blockZ);
                    float displayValue = terrainDiff + obstacleHeight;
                    
                    // Block center coordinates
                    double x = blockX + 0.5;
                    double y = (int)surfaceY + THICKNESS * 2; // Render above blocks
                    double z = blockZ + 0.5;
                    
                    // Render passability value number
                    drawNumber(x, y, z, displayValue);
                }
            }
        }
        
        /**
         * Scan for surface Y at a position
         * Searches downward from three blocks above the center height to find the first non-replaceable block
         */
        private static float scanSurfaceY(Level level, int blockX, int blockZ, float centerTerrainHeight) {
            int searchStartY = (int) centerTerrainHeight;
            // Search from a few blocks above down to a few blocks below
            for (int testY = searchStartY + 3; testY >= searchStartY - 3; testY--) {
                // The window is seven blocks, from 3 above to 3 below the truncated center height,
                // and the highest block that is neither air nor replaceable wins. A step more than
                // 3 blocks up or down falls outside it.
                BlockPos pos = new BlockPos(blockX, testY, blockZ);
                BlockState state = level.getBlockState(pos);
                
                // Find first non-replaceable, non-air block
                if (!state.canBeReplaced() && !state.isAir()) {
                    // Adds the top of the block's outline shape: a full block at 63 gives 64.0, a
                    // bottom slab at 64 gives 64.5.
                    return testY + maxShapeY(level, state, pos);
                }
            }
            // With nothing solid in the window, for example over a deep drop, terrainDiff becomes
            // 0 and the cell reads as level ground.
            return centerTerrainHeight; // Fallback to center Y if nothing found
        }
        
        /**
         * Scan for obstacle height above surface
         */
        private static float scanObstacleHeight(Level level, int blockX, int blockY, int blockZ) {
            BlockPos pos = new BlockPos(blockX, blockY, blockZ);
            BlockState state = level.getBlockState(pos);
            
            // Check for lava
            if (state.getBlock() == Blocks.LAVA) {
                // 3.0 stays at or above the 2.0 threshold only while terrainDiff is -1 or more.
                // Lava over a surface 1.5 below the center sums to 1.5, which is in the walkable
                // range.
                return 3.0f; // Lava height (not walkable due to >= 2 check)
            }
            
            // Check for solid obstacles
            if (!state.canBeReplaced() && !state.isAir()) {
                float h = maxShapeY(level, state, pos);
                // Treat doors as non-walkable (>= 2) in the height map visualization
                String blockName = state.getBlock().getClass().getSimpleName().toLowerCase();
                // Matches the lowercase simple name of the block's runtime class. Any class whose
                // name contains "door" counts, trapdoors included. Returning 2.0 puts the value at
                // the blocked threshold.
                if (blockName.contains("door")) {
                    return 2.0f; // Non-walkable - door
                }
                return h;
            }
            
            return 0.0f;
        }
        
        /**
         * Get passability value for a block at relative position
         */
        private static float getBlockPassabilityValue(Level level, int centerX, int centerZ, float centerTerrainHeight, int dx, int dz) {
            // Center is always 0 (passable)
            if (dx == 0 && dz == 0) {
                return 0.0f;
            }
            
            int blockX = centerX + dx;
            int blockZ = centerZ + dz;
            
            // Find surface Y
            float surfaceY = scanSurfaceY(level, blockX, blockZ, centerTerrainHeight);
            
            // Calculate terrain difference
            float terrainDiff = surfaceY - centerTerrainHeight;
            
            // Scan for obstacles at surfaceY+1
            float obstacleHeight = scanObstacleHeight(level, blockX, (int)surfaceY + 1, blockZ);
            
            // Final value: terrainDiff + obstacleHeight
            return terrainDiff + obstacleHeight;
        }
        
        /**
         * Check if entity can walk in a direction (client-side version)
         */
        private static boolean isDirectionWalkableClientSide(Level level, int centerX, int centerZ, 
                                                            float centerTerrainHeight, int dx, int dz) {
            // Golem is centered at (0,0) in relative coordinates
            // dx and dz should only be -1, 0, or 1
            if (dx == 0 && dz == 0) return false;
            if (Math.abs(dx) > 1 || Math.abs(dz) > 1) return false; // Out of bounds
            
            // Check if ANY of the 4 possible 3-block segments are walkable:
            // 1. Horizontal: positions at (dx-1,dz), (dx,dz), (dx+1,dz)
            // 2. Perpendicular: positions at (dx,dz-1), (dx,dz), (dx,dz+1)
            // 3. Diagonal line 1: ((dx-1,dz-1), (dx,dz), (dx+1,dz+1))
            // 4. Diagonal line 2: ((dx+1,dz-1), (dx,dz), (dx-1,dz+1))
            
            // One of the 4 segments must be walkable. They don't need to all be walkable.
            boolean hasValidLine = false;
            
            // Check horizontal line
            if (check3BlockLineClientSide(level, centerX, centerZ, centerTerrainHeight, dx - 1, dz, dx, dz, dx + 1, dz)) {
                hasValidLine = true;
            }
            // Check vertical line
            if (check3BlockLineClientSide(level, centerX, centerZ, centerTerrainHeight, dx, dz - 1, dx, dz, dx, dz + 1)) {
                hasValidLine = true;
            }
            // Check diagonal line 1
            if (check3BlockLineClientSide(level, centerX, centerZ, centerTerrainHeight, dx - 1, dz - 1, dx, dz, dx + 1, dz + 1)) {
                hasValidLine = true;
            }
            // Check diagonal line 2
            if (check3BlockLineClientSide(level, centerX, centerZ, centerTerrainHeight, dx + 1, dz - 1, dx, dz, dx - 1, dz + 1)) {
                hasValidLine = true;
            }
            
            // If no valid 3-block line found, return false
            if (!hasValidLine) {
                return false;
            }
            
            // Now check the target position passability value
            float targetValue = getBlockPassabilityValue(level, centerX, centerZ, centerTerrainHeight, dx, dz);
            // Unlike the grid version, this check always runs. The target value includes
            // terrainDiff, so a neighbor whose surface is 2 blocks up is blocked even with nothing
            // on it.
            if (targetValue >= 2.0f) return false;
            
            // For diagonal movement, also check corner blocks
            if (dx != 0 && dz != 0) {
                float corner1 = getBlockPassabilityValue(level, centerX, centerZ, centerTerrainHeight, dx, 0);
                float corner2 = getBlockPassabilityValue(level, centerX, centerZ, centerTerrainHeight, 0, dz);
                if (corner1 >= 2.0f || corner2 >= 2.0f) return false;
            }
            
            return true;
        }
        
        /**
         * Check if a 3-block line in the grid is walkable (client-side version)
         * Gets surface blocks at the given relative coordinates and checks if all 3 have walkable passabilityValue
         */
        private static boolean check3BlockLineClientSide(Level level, int centerX, int centerZ, float centerTerrainHeight,
                                                         int dx1, int dz1, int dx2, int dz2, int dx3, int dz3) {
            // Get passability values at each position
            float v1 = getBlockPassabilityValue(level, centerX, centerZ, centerTerrainHeight, dx1, dz1);
            // Offsets reach ±2 from the center. The world is read directly, so there is no grid
            // bound to fail. One direction check makes up to 15 of these evaluations (12 for
            // lines, 1 target, 2 corners), each reading up to 8 block states.
            float v2 = getBlockPassabilityValue(level, centerX, centerZ, centerTerrainHeight, dx2, dz2);
            float v3 = getBlockPassabilityValue(level, centerX, centerZ, centerTerrainHeight, dx3, dz3);
            
            // Check if all 3 blocks have walkable passabilityValue in the range (-2, 2)
            return inWalkableRange(v1) && inWalkableRange(v2) && inWalkableRange(v3);
        }
        
        /**
         * Find terrain height under entity
         */
        private static float findTerrainHeightUnderEntity(Level level, int x, int z, int startY) {
            // Search downward from starting Y
            for (int y = startY; y >= startY - 5; y--) {
                // Searches six blocks, from startY down; unlike scanSurfaceY it also requires
                // isSolid. A golem standing on a block at 63 has startY 64, so 64 is passed as air
                // and 63 gives 64.0.
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                if (!state.canBeReplaced() && !state.isAir() && state.isSolid()) {
                    // Found solid block - return its height (y + max shape height)
                    float h = maxShapeY(level, state, pos);
                    return y + h;
                }
            }
            return startY; // Fallback to start Y
        }
        
        /**
         * Returns the maximum height coordinate for the block's shape.
         * Uses the block's shape at the position to account for dynamic shapes (fences, walls, etc.).
         */
        private static float maxShapeY(Level level, BlockState state, BlockPos pos) {
            // getShape is the outline shape, not the collision shape used by
            // VillagerSpaceVisualizer, so heights here follow the block's outline rather than what
            // stops movement.
            return (float) state.getShape(level, pos).max(Direction.Axis.Y);
        }
        
        /**
         * Draw a flat square by rendering a filled cuboid
         */
        private static void drawFlatSquare(double x, double y, double z,
                                           float r, float g, float b, float a) {
            // x, y, z is the center position
            // y is the floor level (very small thickness for a flat plane)
            // Create a very thin cuboid (flat plane)
            Gizmos.cuboid(
                new AABB(x - HALF, y, z - HALF, x + HALF, y + THICKNESS, z + HALF),
                GizmoStyle.fill(color(r, g, b, a))
            );
        }
        
        /**
         * Draw a number using Gizmos text
         */
        private static void drawNumber(double x, double y, double z, float value) {
            // String.format uses the default locale, so some locales print a comma as the decimal
            // separator, for example 1,50.
            String text = String.format("%.2f", value);
            Gizmos.billboardText(
                text,
                new Vec3(x, y, z),
                TextGizmo.Style.forColorAndCentered(0xFFFFFFFF).withScale(0.4f)
            );
        }
        
        private static int color(float r, float g, float b, float a) {
            int rv = (int)(r * 255);
            int gv = (int)(g * 255);
            int bv = (int)(b * 255);
            int av = (int)(a * 255);
            return (av << 24) | (rv << 16) | (gv << 8) | bv;
        }
    }
    
    /**
     * Villager spatial awareness visualizer
     * Shows villager personal space and nearby entities
     */
    public static class VillagerSpaceVisualizer {
        // Collision detection values
        private static final double HARD_MIN_DISTANCE = 0.65; // Absolute minimum distance to maintain
        private static final double WALL_CLEARANCE = 0.35; // Distance from walls to maintain
        private static final double MOTION_THRESHOLD = 0.01; // Minimum motion to count as moving
        private static final double MAX_HEIGHT_DIFF = 0.5; // Maximum Y difference for collision detection
        private static final double VISUALIZE_RANGE = 32.0; // Maximum range for visualization
        
        public static void register() {
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null || mc.player == null) return;
                
                // Only render if enabled in config
                if (!VillageLifeConfig.showPersonalSpace) return;
                
                performViz(mc);
            });
        }
        
        private static void performViz(Minecraft mc) {
            // Read every tick, so config changes show at once. The distance gradient below assumes
            // this is larger than HARD_MIN_DISTANCE.
            double personalSpace = VillageLifeConfig.villagerPersonalSpace;
            
            // Get all villagers in range
            AABB searchBox = mc.player.getBoundingBox().inflate(VISUALIZE_RANGE);
            List<Villager> villagers = mc.level.getEntitiesOfClass(
                Villager.class,
                searchBox,
                v -> true
            );
            
            if (villagers.isEmpty()) return;
            
            // Draw visualizations for each villager
            for (Villager villager : villagers) {
                double vx = villager.getX();
                double vy = villager.getY();
                double vz = villager.getZ();
                
                // Check if villager is moving
                boolean isMoving = isActivelyMoving(villager);
                
                // Scan the immediate area for blockers
                double[] availableSpace = scanAvailableSpace(villager, mc.level, personalSpace);
                
                // 1. Draw personal space circle (color based on motion)
                // Moving = Blue, Stationary = Green
                if (isMoving) {
                    drawCircle(vx, vy + 0.1, vz, personalSpace, 0.2f, 0.6f, 1.0f, 0.5f); // Blue when moving
                } else {
                    drawCircle(vx, vy + 0.1, vz, personalSpace, 0.2f, 1.0f, 0.2f, 0.5f); // Green when stationary
                }
                
                // 2. Draw hard minimum distance circle - absolute minimum distance to maintain (red)
                drawCircle(vx, vy + 0.15, vz, HARD_MIN_DISTANCE, 1.0f, 0.2f, 0.2f, 0.7f);
                
                // 3. Draw actual available space lines (orange - showing real constraints)
                double lineY = vy + 0.5;
                Vec3 origin = new Vec3(vx, lineY, vz);
                int lc = color(1.0f, 0.6f, 0.0f, 0.9f); // Orange
                Gizmos.line(origin, new Vec3(vx + availableSpace[0], lineY, vz), lc, 2.0f); // East (+X)
                Gizmos.line(origin, new Vec3(vx - availableSpace[1], lineY, vz), lc, 2.0f); // West (-X)
                Gizmos.line(origin, new Vec3(vx, lineY, vz + availableSpace[2]), lc, 2.0f); // South (+Z)
                Gizmos.line(origin, new Vec3(vx, lineY, vz - availableSpace[3]), lc, 2.0f); // North (-Z)
                
                // Draw lines to nearby villagers
                for (Villager other : villagers) {
                    // Pairs are visited in both orders, so each close pair draws the same line
                    // twice.
                    if (other.getId() == villager.getId()) continue;
                    
                    // Check height difference
                    double dx = villager.getX() - other.getX();
                    double dy = villager.getY() - other.getY();
                    double dz = villager.getZ() - other.getZ();
                    // Closeness uses horizontal distance only. Height only gates it through
                    // MAX_HEIGHT_DIFF, so villagers on different floors are ignored.
                    double distance = Math.sqrt(dx * dx + dz * dz); // Horizontal distance only
                    
                    // Check if at same height (within 0.5 blocks vertically)
                    if (Math.abs(dy) <= MAX_HEIGHT_DIFF && distance < personalSpace) {
                        // Line color based on distance (red = close, yellow = far)
                        // Use hard minimum distance as the critical threshold
                        float red = (float) (1.0 - (distance - HARD_MIN_DISTANCE) / (personalSpace - HARD_MIN_DISTANCE));
                        // Example with personalSpace 2.0: a distance of 1.325 gives red 0.5, an
                        // orange line. At 0.65 or closer it clamps to 1, pure red; toward 2.0 it
                        // nears 0, yellow.
                        red = Math.max(0.0f, Math.min(1.0f, red));
                        Gizmos.line(
                            new Vec3(vx, vy + 1.0, vz),
                            new Vec3(other.getX(), other.getY() + 1.0, other.getZ()),
                            color(1.0f, 1.0f - red, 0.0f, 0.8f),
                            2.0f
                        );
                    }
                }
                
                // Draw motion vector
                if (isMoving) {
                    Vec3 mv = villager.getDeltaMovement();
                    // Delta movement is per tick, so scaling by 3 shows about three ticks of
                    // travel; 0.1 blocks per tick gives a 0.3-block line.
                    Gizmos.line(
                        new Vec3(vx, vy + 1.5, vz),
                        new Vec3(vx + mv.x * 3.0, vy + 1.5, vz + mv.z * 3.0),
                        color(0.0f, 1.0f, 1.0f, 1.0f),
                        2.0f
                    );
                }
            }
        }
        
        /**
         * Scan the immediate area around the villager to find blockers
         * Returns the actual distance available in each cardinal direction
         * @return array of 4 distances: [east, west, south, north]
         */
        private static double[] scanAvailableSpace(Villager villager, Level level, double maxRange) {
            // Each direction starts at maxRange and can only shrink, so with nothing nearby all
            // four lines have the personal-space length.
            double[] available = {maxRange, maxRange, maxRange, maxRange};
            
            double vx = villager.getX();
            double vz = villager.getZ();
            int baseY = (int) Math.floor(villager.getY());
            
            // Scan in a small radius around villager (within personal space range)
            int scanRange = (int) Math.ceil(maxRange) + 1;
            
            // scanRange is ceil(maxRange) + 1. With personalSpace 1.5 that scans a 7×7 area at two
            // heights, 96 block lookups once the center column is skipped.
            for (int dx = -scanRange; dx <= scanRange; dx++) {
                for (int dz = -scanRange; dz <= scanRange; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    
                    // Check if there's a solid block at this position (at villager's Y level or 1 above)
                    for (int dy = 0; dy <= 1; dy++) {
                        // Offsets are taken from the villager's floored block, not its exact
                        // position.
                        BlockPos checkPos = BlockPos.containing(
                            Math.floor(vx) + dx,
                            baseY + dy,
                            Math.floor(vz) + dz
                        );
                        
                        BlockState state = level.getBlockState(checkPos);
                        VoxelShape shape = state.getCollisionShape(level, checkPos);
                        
                        // Only whether the collision shape is empty matters. The block is then
                        // treated as a full 1×1 column whatever its actual shape.
                        if (!shape.isEmpty()) {
                            // Get the block's bounding box
                            double blockMinX = checkPos.getX();
                            double blockMaxX = checkPos.getX() + 1.0;
                            double blockMinZ = checkPos.getZ();
                            double blockMaxZ = checkPos.getZ() + 1.0;
                            
                            // Calculate distances from villager to block edges
                            // East (+X direction)
                            if (blockMinX > vx) {
                                // Example: a villager at x = 10.3 and a block starting at x = 11
                                // gives 11 - 10.3 - 0.35 = 0.35. A block closer than
                                // WALL_CLEARANCE gives a negative value, which leaves no free
                                // space that way.
                                double dist = blockMinX - vx - WALL_CLEARANCE;
                                if (dist < available[0]) {
                                    double blockCenterZ = (blockMinZ + blockMaxZ) / 2.0;
                                    // Only blocks whose center is under 0.8 from the villager
                                    // across the other axis count. At z = 10.3 that is the row
                                    // centered at 10.5; at z = 10.9 the row at 11.5 counts too.
                                    if (Math.abs(blockCenterZ - vz) < 0.8) {
                                        available[0] = Math.max(0, dist);
                                    }
                                }
                            }
                            
                            // West (-X direction)
                            if (blockMaxX < vx) {
                                double dist = vx - blockMaxX - WALL_CLEARANCE;
                                if (dist < available[1]) {
                                    double blockCenterZ = (blockMinZ + blockMaxZ) / 2.0;
                                    if (Math.abs(blockCenterZ - vz) < 0.8) {
                                        available[1] = Math.max(0, dist);
                                    }
                                }
                            }
                            
                            // South (+Z direction)
                            if (blockMinZ > vz) {
                                double dist = blockMinZ - vz - WALL_CLEARANCE;
                                if (dist < available[2]) {
                                    double blockCenterX = (blockMinX + blockMaxX) / 2.0;
                                    if (Math.abs(blockCenterX - vx) < 0.8) {
                                        available[2] = Math.max(0, dist);
                                    }
                                }
                            }
                            
                            // North (-Z direction)
                            if (blockMaxZ < vz) {
                                double dist = vz - blockMaxZ - WALL_CLEARANCE;
                                if (dist < available[3]) {
                                    double blockCenterX = (blockMinX + blockMaxX) / 2.0;
                                    if (Math.abs(blockCenterX - vx) < 0.8) {
                                        available[3] = Math.max(0, dist);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            return available;
        }
        
        private static void drawCircle(double x, double y, double z, double radius,
                                       float r, float g, float b, float a) {
            Gizmos.circle(
                new Vec3(x, y, z),
                (float) radius,
                GizmoStyle.stroke(color(r, g, b, a), 2.0f)
            );
        }
        
        /**
         * Check if villager is actively moving
         */
        private static boolean isActivelyMoving(Villager villager) {
            PathNavigation nav = villager.getNavigation();
            // Either test is enough, so a villager with an unfinished path reads as moving even
            // while standing still.
            boolean hasPath = nav.getPath() != null && !nav.isDone();
            
            // Also check actual motion
            Vec3 mv = villager.getDeltaMovement();
            double motionMag = Math.sqrt(mv.x * mv.x + mv.z * mv.z);
            // The threshold applies to horizontal speed per tick; moving straight up or down does
            // not count.
            boolean hasMotion = motionMag > MOTION_THRESHOLD;
            
            // Moving if it follows a path or has horizontal motion
            return hasPath || hasMotion;
        }
        
        private static int color(float r, float g, float b, float a) {
            int rv = (int)(r * 255);
            int gv = (int)(g * 255);
            int bv = (int)(b * 255);
            int av = (int)(a * 255);
            return (av << 24) | (rv << 16) | (gv << 8) | bv;
        }
    }
    
    /**
     * Distress signal visualizer
     * Shows villager distress calls, golem distress state, and intruder tracking
     */
    public static class DistressVisualizer {
        /**
         * ARGB with full alpha. STATUS_DISTRESS colors the villager label; the other three color
         * the golem label by state.
         */
        private static final int STATUS_DISTRESS = 0xFFFF6600;   // Bright orange-red
        private static final int STATUS_DEFENDING = 0xFFFF8800;  // Orange
        private static final int STATUS_ATTACKING = 0xFFFF0000;  // Pure red
        private static final int STATUS_IDLE = 0xFF808080;        // Gray
        
        public static void register() {
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null || mc.player == null) return;
                
                // Only render if enabled in config
                if (!VillageLifeConfig.showVisualizations) return;
                
                performViz(mc);
            });
        }
        
        /**
         * Distress signals are drawn at any distance from the player, while golems are limited to
         * the 48-block cube below.
         */
        private static void performViz(Minecraft mc) {
            // Get active distress signals from manager
            Collection<VillagerDistressManager.DistressInfo> signals = 
                VillagerDistressManager.getInstance().getActiveDistressSignals();
            
            // Draw centered distress indicators on all distressed villagers
            for (VillagerDistressManager.DistressInfo info : signals) {
                Villager villager = info.villager;
                if (villager == null) continue;
                
                // Draw centered circle at villager position
                renderDistressCircle(villager, info);
                
                // Draw text label above villager
                renderTextLabel(villager, info);
            }
            
            // Draw distressed golems
            AABB search = mc.player.getBoundingBox().inflate(48.0);
            List<CustomIronGolem> golems = mc.level.getEntitiesOfClass(
                CustomIronGolem.class, search, g -> true
            );
            
            for (CustomIronGolem golem : golems) {
                // Only golems in a distress response get a marker or label. The point marker is
                // skipped outside DEFEND or ATTACK, while the label shows IDLE for them.
                if (!golem.isInDistressResponse()) continue;
                
                renderGolemDistressIndicator(golem);
                renderGolemTextLabel(golem);
            }
        }
        
        /**
         * Render a simple centered distress indicator
         * Shows a circle at villager position with target/link lines to attackers and assigned golem
         */
        private static void renderDistressCircle(Villager villager, VillagerDistressManager.DistressInfo info) {
            double vx = villager.getX();
            double vy = villager.getY();
            double vz = villager.getZ();
            
            // Draw circle (always visible to mark distressed villagers) - orange
            Gizmos.circle(
                new Vec3(vx, vy + 0.1, vz),
                8.0f,
                GizmoStyle.stroke(color(1.0f, 0.5f, 0.0f, 0.8f), 4.0f)
            );
            
            // Draw animated pulsing effect based on time
            float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 200.0));
            // The sine of ms/200 repeats every 2π·200 ≈ 1257 ms. Pulse runs from 0 to 1, so the
            // inner circle's alpha swings between 0.3 and 0.6.
            float pulseAlpha = 0.3f + 0.3f * pulse;
            Gizmos.circle(
                new Vec3(vx, vy + 0.1, vz),
                2.0f,
                GizmoStyle.stroke(color(1.0f, 0.3f, 0.0f, pulseAlpha), 4.0f)
            );
            
            // Draw search radius if no golem assigned yet (shows expanding search)
            if (info.assignedGolem == null) {
                double currentSearchRadius = info.getCurrentSearchRadius(VillagerDistressManager.DISTRESS_RADIUS, 32.0);
                // The fixed orange circle already marks radius 8, so the yellow circle appears
                // only once the search radius grows past it.
                if (currentSearchRadius > VillagerDistressManager.DISTRESS_RADIUS) {
                    // Draw search radius circle (yellow to show it's searching)
                    Gizmos.circle(
                        new Vec3(vx, vy + 0.1, vz),
                        (float) currentSearchRadius,
                        GizmoStyle.stroke(color(1.0f, 1.0f, 0.0f, 0.5f), 2.0f)
                    );
                }
            }
            
            // Draw target/link lines from villager to ALL attackers
            Vec3 origin = new Vec3(vx, vy + 1.0, vz);
            int red = color(1.0f, 0.0f, 0.0f, 0.8f); // Red for attackers
            for (LivingEntity attacker : info.getActiveAttackers()) {
                // Null or dead attackers are skipped here, but the label's attacker count still
                // includes them.
                if (attacker != null && attacker.isAlive()) {
                    Gizmos.line(
                        origin,
                        new Vec3(attacker.getX(), attacker.getY() + 1.0, attacker.getZ()),
                        red,
                        2.0f
                    );
                }
            }
            
            // Draw link to assigned golem if any (cyan line)
            if (info.assignedGolem != null && info.assignedGolem.isAlive()) {
                Gizmos.line(
                    origin,
                    new Vec3(info.assignedGolem.getX(), info.assignedGolem.getY() + 1.5, info.assignedGolem.getZ()),
                    color(0.0f, 1.0f, 1.0f, 0.8f),
                    3.0f
                );
            }
        }
        
        /**
         * Render distress indicator above a distressed golem
         */
        private static void renderGolemDistressIndicator(CustomIronGolem golem) {
            double gx = golem.getX();
            double gy = golem.getY() + 3.0;
            double gz = golem.getZ();
            
            // Orange or red for distress responders
            CustomIronGolem.GolemState state = golem.getState();
            int c;
            if (state == CustomIronGolem.GolemState.DEFEND) {
                c = color(1.0f, 0.6f, 0.0f, 0.9f); // Defend state - orange
            } else if (state == CustomIronGolem.GolemState.ATTACK) {
                c = color(1.0f, 0.0f, 0.0f, 0.9f); // Attack state - red
            } else {
                return; // Only show for defend/attack
            }
            
            // Small colored point above golem
            Gizmos.point(new Vec3(gx, gy, gz), c, 0.6f);
        }
        
        /**
         * Render distress text label above villager
         * Shows status flags and attacker count
         */
        private static void renderTextLabel(Villager villager, VillagerDistressManager.DistressInfo info) {
            int attackerCount = info.getActiveAttackers().size();
            String status = "DISTRESS!";
            
            if (attackerCount > 0) {
                // Example: "DISTRESS! (2 attackers) [SEARCHING...]"; with one attacker the plural
                // s is dropped.
                status += " (" + attackerCount + " attacker" + (attackerCount > 1 ? "s" : "") + ")";
            }
            
            // This depends only on a golem being assigned, not on it being alive, unlike the cyan
            // link line.
            if (info.assignedGolem != null) {
                status += " [HELP COMING]";
            } else {
                status += " [SEARCHING...]";
            }
            
            Gizmos.billboardText(
                status,
                new Vec3(villager.getX(), villager.getY() + 2.5, villager.getZ()),
                TextGizmo.Style.forColorAndCentered(STATUS_DISTRESS).withScale(0.4f)
            );
        }
        
        /**
         * Render text label above distressed golem
         */
        private static void renderGolemTextLabel(CustomIronGolem golem) {
            CustomIronGolem.GolemState state = golem.getState();
            String status;
            int colorValue;
            
            // Label and color follow the golem's current state
            if (state == CustomIronGolem.GolemState.DEFEND) {
                status = "DEFENDING";
                colorValue = STATUS_DEFENDING;
            } else if (state == CustomIronGolem.GolemState.ATTACK) {
                status = "ATTACKING";
                colorValue = STATUS_ATTACKING;
            } else {
                status = "IDLE";
                colorValue = STATUS_IDLE;
            }
            
            Gizmos.billboardText(
                status,
                new Vec3(golem.getX(), golem.getY() + 3.5, golem.getZ()),
                TextGizmo.Style.forColorAndCentered(colorValue).withScale(0.4f)
            );
        }
        
        private static int color(float r, float g, float b, float a) {
            int rv = (int)(r * 255);
            int gv = (int)(g * 255);
            int bv = (int)(b * 255);
            int av = (int)(a * 255);
            return (av << 24) | (rv << 16) | (gv << 8) | bv;
        }
    }
}
