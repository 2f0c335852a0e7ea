/*
 * Exercises CustomIronGolem on server ticks of fresh TestWorlds: a vanilla iron golem is spawned
 * and the mod's replacement found at the same spot, then terrain built with fill and set shapes
 * what the path search can use. Tests follow the golem's states IDLE, ATTACK and RETURNING and its
 * planned paths, and compare against the client copy fetched by entity id, whose state, path,
 * waypoint index, failed path and grid analyzer must match the server after syncing. A bed placed
 * with set marks a village for the returning and roaming cases.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.Set;

import com.fenriza.villagelifemod12111mod.CustomIronGolem.GolemGridAnalyzer;
import com.fenriza.villagelifemod12111mod.CustomIronGolem.GolemState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 11: the custom golem's state machine, heightmap path search and synced state, on server ticks. */
class GolemAiTest {
    /** A vanilla golem spawned as the game does, replaced by the mod; returns the replacement. */
    private static CustomIronGolem golem(TestWorld w, double x, double y, double z) {
        w.spawn(EntityType.IRON_GOLEM, x, y, z);
        // Looks for the replacement by class in a 0.2-block box around the spawn point; get(0)
        // fails the test if none was made.
        return w.level.getEntitiesOfClass(CustomIronGolem.class, new AABB(x - .1, y - .1, z - .1, x + .1, y + .1, z + .1)).get(0);
    }

    private static CustomIronGolem copy(TestWorld w, CustomIronGolem g) {
        return (CustomIronGolem) w.client.level.getEntity(g.getId());
    }

    private static void fill(TestWorld w, int x1, int y1, int z1, int x2, int y2, int z2, Block b) {
        // Bounds are inclusive on every axis, so fill(0, 64, 5, 1, 65, 5) sets four blocks.
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) w.set(x, y, z, b);
    }

    private static double flat(CustomIronGolem g, double x, double z) {
        // Horizontal distance only; height is ignored.
        return Math.hypot(g.getX() - x, g.getZ() - z);
    }

    @Test
    void plansPathOverStepAndSlabKillsZombieAndClientCopyFollows() {
        TestWorld w = new TestWorld();
        w.set(0, 64, -6, Blocks.RED_BED);
        // A stone block eight by eight for the zombie to stand on at y 65, with half slabs beside
        // it forming a step up.
        fill(w, 5, 64, 5, 12, 64, 12, Blocks.STONE);
        fill(w, 3, 64, 0, 4, 64, 12, Blocks.OAK_SLAB);
        CustomIronGolem g = golem(w, 0.5, 64, 0.5);
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 9.5, 65, 9.5);
        w.join(w.player(-20, 64, -20));
        boolean clientSawAttackPath = false, climbed = false;
        int maxIndex = 0;
        for (int i = 0; i < 150 && zombie.isAlive(); i++) {
            w.tick(1);
            CustomIronGolem c = copy(w, g);
            // Only checked once the client copy is in ATTACK and both sides hold a path; path size
            // and first point must then match.
            if (g.getCurrentPath() != null && c.getState() == GolemState.ATTACK && c.getCurrentPath() != null) {
                assertEquals(g.getCurrentPath().size(), c.getCurrentPath().size());
                assertEquals(g.getCurrentPath().get(0).x, c.getCurrentPath().get(0).x);
                clientSawAttackPath = true;
            }
            maxIndex = Math.max(maxIndex, c.getCurrentWaypointIndex());
            // Climbing counts only when standing on ground at y 65 or above, not while in the air.
            climbed |= g.getY() >= 65 && g.onGround();
        }
        assertFalse(zombie.isAlive());
        assertTrue(clientSawAttackPath);
        assertTrue(maxIndex >= 5, "waypoint index reached the client: " + maxIndex);
        assertTrue(climbed);
        // Five ticks after the kill both copies are IDLE and the client has dropped its path.
        w.tick(5);
        assertEquals(GolemState.IDLE, g.getState());
        assertEquals(GolemState.IDLE, copy(w, g).getState());
        assertNull(copy(w, g).getCurrentPath());
    }

    @Test
    void returnsIntoVillageAlsoFromBeyondPathReach() {
        TestWorld w = new TestWorld();
        w.set(0, 64, 0, Blocks.RED_BED); // village radius 8: outside beyond 18
        CustomIronGolem near = golem(w, 25.5, 64, 0.5);
        // The village centre is 40 blocks off, beyond 32, half of the 64-wide scan.
        CustomIronGolem far = golem(w, 0.5, 64, 40.5); // centre 40 blocks off: beyond the 64-wide scan
        w.tick(1);
        assertEquals(GolemState.RETURNING, near.getState());
        assertEquals(GolemState.RETURNING, far.getState());
        w.tick(80);
        assertEquals(GolemState.IDLE, near.getState());
        // The near golem stops just inside the boundary at 18 rather than walking on to the
        // centre.
        assertTrue(flat(near, 0, 0) <= 18 && flat(near, 0, 0) > 14, "stopped at the boundary: " + flat(near, 0, 0));
        assertEquals(GolemState.RETURNING, far.getState());
        // After 80 ticks the far golem has not moved at all.
        assertEquals(40.5, far.getZ(), 1e-6, "the centre is out of reach: 5 searches fail first");
        w.tick(400);
        assertEquals(GolemState.IDLE, far.getState());
        assertTrue(flat(far, 0, 0) <= 18, "came back in steps: " + flat(far, 0, 0));
    }

    /** A wall two high across the level with a gap; the zombie waits 9 blocks behind it. */
    private static void wallCase(int gapWidth, boolean roofed, boolean crosses) {
        TestWorld w = new TestWorld();
        // A stone wall two high along z 5, from x -48 to 47, opened from x 0 to gapWidth - 1.
        fill(w, -48, 64, 5, 47, 65, 5, Blocks.STONE);
        fill(w, 0, 64, 5, gapWidth - 1, 65, 5, Blocks.AIR);
        if (roofed) fill(w, 0, 66, 5, gapWidth - 1, 66, 5, Blocks.STONE);
        // The golem starts at x 1.0, centred on a two-wide gap spanning x 0 to 2.
        CustomIronGolem g = golem(w, 1.0, 64, 0.5);
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 1.0, 64, 9.5);
        w.join(w.player(-20, 64, -20));
        Set<GolemState> after = EnumSet.noneOf(GolemState.class);
        boolean failedShown = false;
        for (int i = 0; i < 100 && zombie.isAlive(); i++) {
            w.tick(1);
            // States from the second tick on, so the starting state does not count as giving up.
            if (i > 0) after.add(g.getState());
            // The client copy must at some point hold a failed path of more than one point.
            failedShown |= copy(w, g).getFailedPath() != null && copy(w, g).getFailedPath().size() > 1;
        }
        String c = "gap " + gapWidth + (roofed ? " roofed" : "");
        assertEquals(crosses, !zombie.isAlive(), c);
        if (!crosses) {
            assertTrue(g.getZ() < 4, c);
            assertTrue(failedShown, c);
            assertTrue(after.contains(GolemState.IDLE), c + ": gave up after 5 failed plans");
        }
    }

    @Test
    void corridorNeedsTwoWideFootprintAndHeadRoom() {
        wallCase(2, false, true);
        // A one-wide gap blocks the golem, and so does a two-wide gap roofed at y 66, which leaves
        // two blocks of head room.
        wallCase(1, false, false);
        wallCase(2, true, false);
    }

    @Test
    void searchEndsWithinTwoCellsOfAnUnreachableGoal() {
        TestWorld w = new TestWorld();
        fill(w, 9, 64, 9, 9, 65, 9, Blocks.STONE); // a pillar two high: too steep to stand on
        CustomIronGolem g = golem(w, 0.5, 64, 0.5);
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 9.5, 66, 9.5);
        for (int i = 0; i < 100 && zombie.isAlive(); i++) w.tick(1);
        assertFalse(zombie.isAlive());
        // The golem kills the zombie on the two-high pillar without leaving y 64, so its plan ends
        // beside the pillar.
        assertEquals(64, g.getY(), 1e-6);
    }

    @Test
    void givesUpOnTargetMoreThanFourBlocksBelow() {
        TestWorld w = new TestWorld();
        CustomIronGolem g = golem(w, 0.5, 64, 0.5);
        Zombie zombie = w.spawn(EntityType.ZOMBIE, 9.5, 64, 9.5);
        w.tick(3);
        assertEquals(GolemState.ATTACK, g.getState());
        fill(w, 8, 63, 8, 10, 63, 10, Blocks.AIR);
        // The zombie drops to y 58, six below the golem's 64.
        fill(w, 8, 57, 8, 10, 57, 10, Blocks.STONE);
        w.tick(20);
        assertEquals(58, zombie.getY(), 1e-6);
        for (int i = 0; i < 20; i++) {
            w.tick(1);
            // The golem is IDLE on every one of these ticks and never resumes the attack.
            assertEquals(GolemState.IDLE, g.getState());
        }
        assertTrue(zombie.isAlive());
    }

    @Test
    void enemyThatHitsIsAttackedAtOnce() {
        TestWorld w = new TestWorld();
        CustomIronGolem g = golem(w, 0.5, 64, 0.5);
        Zombie far = w.spawn(EntityType.ZOMBIE, 9.5, 64, 9.5);
        w.tick(3);
        assertNotNull(g.getCurrentPath());
        // A zombie 1.5 blocks west that targets the golem, while the golem is still heading for
        // the far one.
        Zombie biter = w.spawn(EntityType.ZOMBIE, g.getX() - 1.5, 64, g.getZ());
        biter.setTarget(g);
        w.tick(4);
        assertTrue(g.getHealth() < 1000);
        // One hit leaves the biter at 5 health.
        assertEquals(5, biter.getHealth(), 1e-6, "hit once");
        w.tick(12);
        // Sixteen ticks after the first hit the biter still lives; ten more ticks bring the next,
        // fatal hit.
        assertTrue(biter.isAlive(), "one hit a second");
        w.tick(10);
        assertFalse(biter.isAlive());
        // The far zombie is left alone while the golem deals with the biter.
        assertTrue(far.isAlive());
    }

    @Test
    void anEnemySeenWhileRoamingIsChasedInsteadOfTheRoamingPoint() {
        TestWorld w = new TestWorld();
        w.set(0, 64, 0, Blocks.RED_BED);
        CustomIronGolem g = golem(w, 6.5, 64, 6.5);
        for (int i = 0; i < 400 && g.getCurrentPath() == null; i++) w.tick(1);
        var path = g.getCurrentPath();
        var end = path.get(path.size() - 1);
        double dx = end.x - g.getX(), dz = end.z - g.getZ(), len = Math.hypot(dx, dz);
        // The zombie is spawned 9 blocks opposite the roaming goal, so closing in on it means
        // turning away from that goal.
        Zombie zombie = w.spawn(EntityType.ZOMBIE, g.getX() - dx / len * 9, 64, g.getZ() - dz / len * 9);
        double before = g.distanceTo(zombie);
        w.tick(20);
        assertEquals(GolemState.ATTACK, g.getState());
        // Over 20 ticks the distance must drop by more than 2, ruling out a drift along the
        // roaming path.
        assertTrue(g.distanceTo(zombie) < before - 2, "went for the zombie: " + g.distanceTo(zombie) + " from " + before);
    }

    @Test
    void idleGolemRoamsInsideItsVillage() {
        TestWorld w = new TestWorld();
        w.set(0, 64, 0, Blocks.RED_BED);
        // At about 9.2 blocks from the bed the golem starts inside the village, so it should never
        // switch to RETURNING.
        CustomIronGolem g = golem(w, 6.5, 64, 6.5);
        boolean planned = false;
        double moved = 0;
        for (int i = 0; i < 260; i++) {
            w.tick(1);
            assertNotEquals(GolemState.RETURNING, g.getState());
            planned |= g.getCurrentPath() != null;
            moved = Math.max(moved, flat(g, 6.5, 6.5));
        }
        assertTrue(planned);
        // Within 260 ticks it plans a path and moves at least 3 blocks from where it started.
        assertTrue(moved >= 3, "moved " + moved);
    }

    @Test
    void clientCopyFillsItsGridAnalyzer() {
        TestWorld w = new TestWorld();
        w.set(1, 64, 0, Blocks.STONE); // a step one up
        fill(w, -1, 63, 1, -1, 63, 1, Blocks.AIR);
        // The pit's new floor lies four below the golem's level.
        w.set(-1, 59, 1, Blocks.STONE); // a pit four down
        CustomIronGolem g = golem(w, 0.5, 64, 0.5);
        w.join(w.player(-20, 64, -20));
        w.tick(2);
        GolemGridAnalyzer a = copy(w, g).getGridAnalyzer();
        assertTrue(copy(w, g).level().isClientSide());
        // The client copy's grid is centred on the golem's block, x 0 and y 64.
        assertEquals(0, a.getCenterX());
        assertEquals(64, a.getCenterY());
        GolemGridAnalyzer.BlockData step = a.getBlockAtOffset(1, 0, 1);
        assertTrue(step.isSurface);
        // The step reads as a surface one up, with its top at y 65, and counts as walkable.
        assertEquals(1f, step.heightFromCenter);
        assertEquals(65, step.blockY);
        assertTrue(a.getWalkableSurfaces().contains(step));
        assertTrue(a.getBlockAtOffset(0, 0, 0).isSurface);
        // The pit column at x -1, z 1 has no surface at any of the offsets -3 to 3 passed here.
        for (int dy = -3; dy <= 3; dy++) assertFalse(a.getBlockAtOffset(-1, 1, dy).isSurface);
        assertEquals(48, a.getWalkableSurfaces().size());
    }
}
