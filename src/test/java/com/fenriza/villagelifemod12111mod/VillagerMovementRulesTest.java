/*
 * Runs the mod's villager movement handlers through whole server ticks, one TestWorld per test,
 * and asserts on gate and door OPEN states, the level events recorded at a block, and villager
 * positions. walk gives villagers straight paths, and place puts down gates and doors that are
 * already open. events returns one block's event history in recorded order, and several tests
 * compare it as a whole list. Some checks sleep on wall-clock time between ticks, so the grace and
 * check limits tested there are not counted in ticks.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Jobs 4-7: gate opening, smart gate and door closing, pressure plate avoidance and personal space,
 * through the handlers the mod registers, on server ticks. The gate handlers keep static state keyed
 * by block position, so every test uses its own positions.
 */
class VillagerMovementRulesTest {
    /**
     * Tolerance for position checks; the sidesteps and stops expected here land on exact
     * coordinates.
     */
    private static final double EPS = 1e-9;

    private static Villager villager(TestWorld w, double x, double y, double z) {
        return w.spawn(EntityType.VILLAGER, x, y, z);
    }

    /** Gives the villager a path along column x at y 64, from z0 to z1 node by node. */
    private static void walk(Villager v, int x, int z0, int z1) {
        List<BlockPos> nodes = new ArrayList<>();
        // Counts up or down toward z1 depending on the order of the ends, including both ends, so
        // walk(v, 0, -3, 4) makes eight nodes from z -3 to 4.
        for (int z = z0; z0 <= z1 ? z <= z1 : z >= z1; z += z0 <= z1 ? 1 : -1) nodes.add(new BlockPos(x, 64, z));
        // The hand-built Path goes straight to navigation at speed 1.0, so the route crosses
        // gates, doors and plates exactly as laid out.
        v.getNavigation().moveTo(new Path(nodes), 1.0);
    }

    private static void place(TestWorld w, int x, int y, int z, Block block, boolean open) {
        // Also used for doors: only the lower half is placed, with OPEN set as given.
        w.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState().setValue(FenceGateBlock.OPEN, open), 3);
    }

    private static boolean isOpen(TestWorld w, int x, int y, int z) {
        return w.level.getBlockState(new BlockPos(x, y, z)).getValue(FenceGateBlock.OPEN);
    }

    private static List<Integer> events(TestWorld w, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        // Keeps only the events at exactly this position, in recorded order.
        return w.level.getLevelEvents().stream().filter(e -> e.pos().equals(p)).map(e -> e.type()).toList();
    }

    private static void assertAt(Villager v, double x, double z) {
        assertEquals(x, v.getX(), EPS, "x of " + v);
        assertEquals(z, v.getZ(), EPS, "z of " + v);
    }

    // ── job 4: villagers open fence gates ──────────────────────────────────────────────────────

    @Test
    void villagerOpensTheClosedGateOnItsPathWalksThroughAndClosesItUnlessAPlayerIsNear() {
        TestWorld w = new TestWorld();
        w.set(0, 64, 0, Blocks.OAK_FENCE_GATE);
        Villager v = villager(w, 0.5, 64, -3.5);
        walk(v, 0, -3, 4);
        // the goal may open it again while the villager is still in the gate block: every open
        // must be within 2 blocks, every close 2 blocks on from the open before it
        double openZ = Double.NaN;
        // seen counts the events already examined, so each new event is judged against the
        // villager's position on the tick it appeared.
        int seen = 0;
        for (int i = 0; i < 80; i++) {
            w.tick(1);
            List<Integer> ev = events(w, 0, 64, 0);
            for (; seen < ev.size(); seen++) {
                // 1008 is handled as an open and any other event at the gate as a close, which is
                // checked against the z of the latest open.
                if (ev.get(seen) == 1008) {
                    // A squared distance under 4 from the gate centre at y 64.5 means within 2
                    // blocks.
                    assertTrue(v.distanceToSqr(0.5, 64.5, 0.5) < 4.0, "opened only within 2 blocks");
                    openZ = v.getZ();
                } else {
                    assertTrue(v.getZ() - openZ > 1.8, "closed only after the villager moved on 2 blocks");
                }
            }
        }
        assertTrue(v.getZ() > 4.0, "walked through to the path's end: " + v);
        assertFalse(isOpen(w, 0, 64, 0));
        List<Integer> ev = events(w, 0, 64, 0);
        // The history must start with 1008 and end with 1014, matching the gate finishing closed.
        assertEquals(1008, ev.get(0));
        assertEquals(1014, ev.get(ev.size() - 1));

        w.set(-10, 64, 0, Blocks.OAK_FENCE_GATE);
        // The player stands 2 blocks east of the second gate's centre.
        w.player(-7.5, 64, 0.5);
        Villager u = villager(w, -9.5, 64, -3.5);
        walk(u, -10, -3, 4);
        w.tick(80);
        assertTrue(u.getZ() > 4.0, "walked through: " + u);
        assertTrue(isOpen(w, -10, 64, 0), "a player beside the gate keeps it open");
        // Only one 1008: the gate was opened once and never closed.
        assertEquals(List.of(1008), events(w, -10, 64, 0));
    }

    @Test
    void aClosedDoorOnThePathIsNotOpenedByTheGateGoal() {
        TestWorld w = new TestWorld();
        // Only the lower half of an oak door is set, and the villager's path from z -23 to -17
        // runs through it.
        w.set(-30, 64, -20, Blocks.OAK_DOOR);
        Villager v = villager(w, -29.5, 64, -23.5);
        walk(v, -30, -23, -17);
        w.tick(60);
        assertFalse(isOpen(w, -30, 64, -20));
        assertTrue(events(w, -30, 64, -20).isEmpty());
        assertTrue(v.getZ() < -19.0, "the shut door stops the villager: " + v);
    }

    // ── job 5: smart gate and door closing ─────────────────────────────────────────────────────

    @Test
    void openGatesAndDoorsNearVillagersAreClosedButPlayerOpenedOnesWaitForUseAndGrace() throws Exception {
        TestWorld w = new TestWorld();
        // The player stands far south of every gate and is used only to click gates; its useBlock
        // calls count as a player opening or closing them.
        ServerPlayer p = w.player(0.5, 64, -40.5);
        // area 1: one villager among an open gate, an open door and a gate a player opened
        place(w, 18, 64, 0, Blocks.OAK_FENCE_GATE, true);
        place(w, 22, 64, 0, Blocks.OAK_DOOR, true);
        w.set(20, 64, -3, Blocks.OAK_FENCE_GATE);
        p.useBlock(new BlockPos(20, 64, -3));
        // a stands with the open gate 2 blocks west, the open door 2 blocks east and the
        // player-opened gate 3 blocks north.
        Villager a = villager(w, 20.5, 64, 0.5);
        // a villager standing in an open gate
        place(w, 20, 64, 6, Blocks.OAK_FENCE_GATE, true);
        Villager b = villager(w, 20.5, 64, 6.5);
        // area 2: gates a player opened, each with a villager whose path runs through it
        w.set(36, 64, 0, Blocks.OAK_FENCE_GATE);
        w.set(42, 64, 0, Blocks.OAK_FENCE_GATE);
        p.useBlock(new BlockPos(36, 64, 0));
        p.useBlock(new BlockPos(42, 64, 0));
        Villager c = villager(w, 36.5, 64, -2.5);
        walk(c, 36, -2, 3);
        Villager e = villager(w, 42.5, 64, -2.5);
        walk(e, 42, -2, 3);

        // A single tick runs a's first check at once; when closed, the gate records 1014 and the
        // door 1012.
        w.tick(1);
        assertFalse(isOpen(w, 18, 64, 0));
        assertEquals(List.of(1014), events(w, 18, 64, 0));
        assertFalse(isOpen(w, 22, 64, 0));
        assertEquals(List.of(1012), events(w, 22, 64, 0));
        // b was inside the gate at z 6 and is moved one block north before that gate closes.
        assertAt(b, 20.5, 5.5);
        assertFalse(isOpen(w, 20, 64, 6), "the gate the villager stood in is closed");
        assertTrue(isOpen(w, 20, 64, -3), "player-opened, no villager used it");

        // at most one check a second per villager
        place(w, 18, 64, 0, Blocks.OAK_FENCE_GATE, true);
        w.tick(2);
        assertTrue(isOpen(w, 18, 64, 0));

        // the player closes and reopens the gate at x 42: the villager's use is forgotten
        p.useBlock(new BlockPos(42, 64, 0));
        p.useBlock(new BlockPos(42, 64, 0));
        // Forty ticks carry c and e along their paths through x 36 and x 42, which counts as
        // villager use.
        w.tick(40);
        assertTrue(c.getZ() > 3.0 && e.getZ() > 3.0, "both walked through");
        // A newly spawned villager near x 36 gets its first check on the next tick, and that check
        // leaves the gate open.
        villager(w, 31.5, 64, 3.5);
        w.tick(1);
        assertTrue(isOpen(w, 36, 64, 0), "used by a villager, but within its 5 s grace");

        // Sleeping 5.1 s before a single tick ends both the grace at x 36 and a's one-second wait,
        // so both limits follow wall-clock time.
        Thread.sleep(5100);
        w.tick(1);
        assertFalse(isOpen(w, 18, 64, 0), "checked again after a second");
        assertFalse(isOpen(w, 36, 64, 0), "grace over");
        assertEquals(List.of(1008, 1014), events(w, 36, 64, 0));
        assertTrue(isOpen(w, 42, 64, 0), "player reopened it and no villager used it since");
        // After the first open, the player's close and reopen at x 42 are recorded as 1014 and
        // 1008, and e's earlier use no longer counts.
        assertEquals(List.of(1008, 1014, 1008), events(w, 42, 64, 0));
        assertTrue(isOpen(w, 20, 64, -3));
    }

    @Test
    void aDoorAPlayerOpenedStaysOpenWhicheverHalfWasClicked() {
        TestWorld w = new TestWorld();
        ServerPlayer p = w.player(-17.5, 64, -38.5);
        for (int x : new int[] {-20, -15}) {
            w.set(x, 64, -40, Blocks.OAK_DOOR);
            // Each door gets an upper half set by hand; the player then clicks the lower half of
            // one door and the upper half of the other.
            w.level.setBlock(new BlockPos(x, 65, -40), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        }
        p.useBlock(new BlockPos(-20, 64, -40));
        p.useBlock(new BlockPos(-15, 65, -40));
        assertTrue(isOpen(w, -20, 65, -40) && isOpen(w, -15, 64, -40), "both halves open");
        // The player steps about 10 blocks south of the doors before the villager arrives, so
        // nearness does not explain the doors staying open.
        p.setPos(-17.5, 64, -30.5);
        villager(w, -17.5, 64, -42.5);
        w.tick(1);
        for (int x : new int[] {-20, -15}) {
            assertTrue(isOpen(w, x, 64, -40) && isOpen(w, x, 65, -40), "door at x " + x);
        }
    }

    @Test
    void gatesAreKeptOpenByANearPlayerOrAPathButNotByAVillagerOnAPlateAndOnlyWithinReach() {
        TestWorld w = new TestWorld();
        villager(w, -40.5, 64, 20.5);
        place(w, -40, 64, 23, Blocks.OAK_FENCE_GATE, true);
        // The player stands one block east of the first gate.
        w.player(-38.5, 64, 23.5);

        Villager v2 = villager(w, -28.5, 64, 20.5);
        // The path is set before the gate exists and crosses it at z 23.
        walk(v2, -28, 21, 25);
        place(w, -28, 64, 23, Blocks.OAK_FENCE_GATE, true);

        w.set(-17, 64, 20, Blocks.STONE_PRESSURE_PLATE);
        Villager v3 = villager(w, -16.5, 64, 20.5);
        // v3 also has a path through its gate, so only the plate differs from v2's case.
        walk(v3, -17, 21, 25);
        place(w, -17, 64, 23, Blocks.OAK_FENCE_GATE, true);

        villager(w, -4.5, 64, 20.5);
        // From the villager at (-4.5, 20.5), the gate at x 0 is 5 blocks east and the one at x 1
        // is 6; the door is at y 66, 2 above the villager's feet.
        place(w, 0, 64, 20, Blocks.OAK_FENCE_GATE, true);
        place(w, 1, 64, 20, Blocks.OAK_FENCE_GATE, true);
        place(w, -5, 66, 20, Blocks.OAK_DOOR, true);

        w.tick(1);
        assertTrue(isOpen(w, -40, 64, 23), "player within 3 blocks");
        assertTrue(isOpen(w, -28, 64, 23), "a villager's path runs through it");
        assertFalse(isOpen(w, -17, 64, 23), "a villager on a pressure plate does not keep it open");
        assertFalse(isOpen(w, 0, 64, 20), "5 blocks away is checked");
        assertTrue(isOpen(w, 1, 64, 20), "6 blocks away is not");
        assertTrue(isOpen(w, -5, 66, 20), "2 blocks up is not");
    }

    @Test
    void villagerInAnOpenGateMovesToTheFirstFreeSideAndAPlayerNearKeepsTheGateOpen() {
        TestWorld w = new TestWorld();
        place(w, 10, 64, 30, Blocks.OAK_FENCE_GATE, true);
        // Stone blocks the gate's north side at z 29, so v takes the south side to z 31.5, while
        // u, whose north side is free, goes north to z 29.5.
        w.set(10, 64, 29, Blocks.STONE);
        Villager v = villager(w, 10.5, 64, 30.5);
        place(w, 22, 64, 30, Blocks.OAK_FENCE_GATE, true);
        // The player is about 2.8 blocks from u's gate, near enough that the gate stays open after
        // u leaves it.
        w.player(24.5, 64, 32.5);
        Villager u = villager(w, 22.5, 64, 30.5);
        w.tick(1);
        assertAt(v, 10.5, 31.5);
        assertFalse(isOpen(w, 10, 64, 30));
        assertAt(u, 22.5, 29.5);
        assertTrue(isOpen(w, 22, 64, 30));
    }

    // ── job 6: pressure plate avoidance ────────────────────────────────────────────────────────

    @Test
    void idleVillagersKeepOffPressurePlatesButOneFollowingAPathIsLeftAlone() {
        TestWorld w = new TestWorld();
        w.set(-30, 64, 0, Blocks.STONE_PRESSURE_PLATE);
        // Standing on the plate with no path, onPlate is moved one block north.
        Villager onPlate = villager(w, -29.5, 64, 0.5);
        w.set(-30, 64, 10, Blocks.STONE_PRESSURE_PLATE);
        Villager toward = villager(w, -31.5, 64, 10.5);
        // toward stands a block west of the plate and moves east into it; its x motion is zeroed
        // and it does not move.
        toward.setDeltaMovement(0.2, 0, 0);
        w.set(-30, 64, 20, Blocks.STONE_PRESSURE_PLATE);
        Villager walker = villager(w, -29.5, 64, 17.5);
        // walker's path runs along x -30 across the plate at z 20; it keeps its x and reaches the
        // end of the path.
        walk(walker, -30, 18, 24);
        w.tick(1);
        assertAt(onPlate, -29.5, -0.5);
        assertAt(toward, -31.5, 10.5);
        assertEquals(0.0, toward.getDeltaMovement().x, EPS);
        w.tick(40);
        assertEquals(-29.5, walker.getX(), EPS);
        assertTrue(walker.getZ() > 24.0, "walked its path across the plate: " + walker);
    }

    @Test
    void aVillagerOnAPlateGoesToTheFirstSafeNeighbourOrStaysWhenThereIsNone() {
        TestWorld w = new TestWorld();
        w.set(30, 64, -30, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE);
        w.set(30, 65, -31, Blocks.STONE); // north: no head room
        w.set(30, 64, -29, Blocks.STONE_PRESSURE_PLATE); // south: a plate
        w.set(31, 63, -30, Blocks.AIR); // east: no floor
        w.set(29, 64, -30, Blocks.STONE); // west: blocked
        w.set(31, 63, -31, Blocks.OAK_SLAB); // north-east: a slab floor, short grass to walk through
        w.set(31, 64, -31, Blocks.SHORT_GRASS);
        // The villager is on the light-weighted plate at (30, -30). With the four sides ruled out,
        // it ends on the north-east diagonal, where the slab floor and short grass still count as
        // safe.
        Villager v = villager(w, 30.5, 64, -29.5);

        w.set(10, 64, -30, Blocks.STONE_PRESSURE_PLATE);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) w.set(10 + dx, 64, -30 + dz, Blocks.STONE);
            }
        }
        Villager boxed = villager(w, 10.5, 64, -29.5);
        // Every neighbour of boxed is stone, so it stays on its plate even with motion set.
        boxed.setDeltaMovement(0.1, 0, 0.1);
        w.tick(1);
        assertAt(v, 31.5, -30.5);
        assertAt(boxed, 10.5, -29.5);
    }

    @Test
    void aVillagerMovingAwayFromAPlateOrTowardOneOnAnotherLevelIsNotStopped() {
        TestWorld w = new TestWorld();
        w.set(-10, 64, -40, Blocks.STONE_PRESSURE_PLATE);
        Villager away = villager(w, -11.5, 64, -39.5);
        // away is west of the plate and moving further west.
        away.setDeltaMovement(-0.2, 0, 0);
        w.set(2, 64, -40, Blocks.STONE);
        w.set(2, 65, -40, Blocks.STONE_PRESSURE_PLATE);
        Villager below = villager(w, 0.5, 64, -39.5);
        // The plate at (2, 65, -40) sits on stone one level above below's feet, so moving toward
        // it is left alone.
        below.setDeltaMovement(0.2, 0, 0);
        w.tick(1);
        assertTrue(away.getX() < -11.6, "moved on: " + away);
        assertTrue(below.getX() > 0.6, "moved on: " + below);
    }

    // ── job 7: personal space ──────────────────────────────────────────────────────────────────

    @Test
    void villagersTooCloseMoveApartButNotIntoAWall() {
        TestWorld w = new TestWorld();
        Villager a = villager(w, 0.5, 64, 30.5);
        // a and b start half a block apart; after 40 ticks they must be more than 1.5 apart.
        Villager b = villager(w, 1.0, 64, 30.5);
        for (int z = 39; z <= 41; z++) {
            w.set(11, 64, z, Blocks.STONE);
            w.set(11, 65, z, Blocks.STONE);
        }
        Villager c = villager(w, 10.5, 64, 40.5);
        // c stands between d on the west and the wall at x 11, so d is the one that can move away;
        // c may shift east only while its centre stays 0.35 from the wall face.
        Villager d = villager(w, 10.0, 64, 40.5);
        w.tick(40);
        assertTrue(b.getX() - a.getX() > 1.5, "moved apart: " + a + " " + b);
        assertTrue(d.getX() < 9.5, "pushed away from the wall side: " + d);
        assertTrue(c.getX() > 10.5 && c.getX() <= 11 - 0.35 + EPS, "keeps its clearance from the wall: " + c);
    }

    @Test
    void aStandingVillagerGivesWayToAMovingOneMoreThanTwoStandingOnesPushEachOther() {
        TestWorld w = new TestWorld();
        Villager moving = villager(w, 0.5, 64, -40.5);
        // moving walks its path from z -40 to -35 along x 0, and giver stands one block east of
        // it.
        walk(moving, 0, -40, -35);
        Villager giver = villager(w, 1.5, 64, -40.5);
        Villager s1 = villager(w, 20.5, 64, -40.5);
        Villager s2 = villager(w, 21.5, 64, -40.5);
        w.tick(1);
        assertEquals(0.5, moving.getX(), EPS, "the moving villager is not pushed");
        // Shifts after one tick: giver's must exceed three times s2's, which is the share of one
        // of two standing villagers.
        double gave = giver.getX() - 1.5;
        double spaced = s2.getX() - 21.5;
        assertTrue(spaced > 0 && s1.getX() < 20.5, "two standing villagers push apart gently");
        assertTrue(gave > 3 * spaced, "gave way " + gave + " vs " + spaced);
    }

    @Test
    void villagersOnAnotherLayerOrBeyondThePersonalSpaceAreIgnoredButOverlappingOnesSeparate() {
        TestWorld w = new TestWorld();
        w.set(40, 64, -40, Blocks.STONE);
        // up stands on stone a block above low, 1.3 apart in x but on another layer, and far is
        // 4.2 from low in z.
        Villager up = villager(w, 40.5, 65, -39.5);
        Villager low = villager(w, 41.8, 64, -39.5);
        Villager far = villager(w, 41.8, 64, -43.7);
        Villager o1 = villager(w, 30.5, 64, 40.5);
        // o1 and o2 start at the same point, with no direction between them, and must still end
        // more than 0.65 apart.
        Villager o2 = villager(w, 30.5, 64, 40.5);
        w.tick(10);
        assertAt(up, 40.5, -39.5);
        assertAt(low, 41.8, -39.5);
        assertAt(far, 41.8, -43.7);
        assertTrue(o1.distanceTo(o2) > 0.65, o1 + " " + o2);
    }
}
