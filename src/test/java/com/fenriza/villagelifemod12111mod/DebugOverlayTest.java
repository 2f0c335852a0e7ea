/*
 * Runs the mod's five debug overlays through TestWorld ticks and inspects what they emit via
 * Gizmos.emitted(), matching gizmos by kind, colour, size, text and first point. FLAGS holds
 * setters for the five show flags in VillageLifeConfig, and OWN holds, at the same index, a
 * predicate for gizmos that only that overlay draws, so the first test can switch flags off one at
 * a time and check which overlay falls silent. Entity positions are compared against the client
 * level's copy, looked up by id. Before each test every flag is off and personal space is 1.5,
 * which sets the ring sizes and link distances checked below.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.Gizmos.Gizmo;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Job 15: the five debug overlays ClientSetup registers, drawn as gizmos on client ticks. */
class DebugOverlayTest {
    /**
     * Order matters: index i here pairs with OWN.get(i).
     */
    private static final List<Consumer<Boolean>> FLAGS = List.of(
            v -> VillageLifeConfig.showPathLines = v, v -> VillageLifeConfig.showGolemPath = v,
            v -> VillageLifeConfig.showHeightMap = v, v -> VillageLifeConfig.showPersonalSpace = v,
            v -> VillageLifeConfig.showVisualizations = v);
    /** What only each flag's overlay draws, in the order of FLAGS. */
    private static final List<Predicate<Gizmo>> OWN = List.of(
            g -> g.kind().equals("point") && g.size() < 0.3f,
            g -> g.kind().equals("circle") && g.size() == 0.5f,
            g -> g.kind().equals("text") && g.color() == 0xFFFFFFFF,
            g -> g.kind().equals("circle") && g.size() == 0.65f,
            g -> g.kind().equals("text") && g.text().startsWith("DISTRESS!"));

    private final TestWorld w = new TestWorld();

    @BeforeEach
    void overlaysOff() {
        FLAGS.forEach(f -> f.accept(false));
        // The value 1.5 reappears below as the ring size and as the link distance limit.
        VillageLifeConfig.villagerPersonalSpace = 1.5;
    }

    private CustomIronGolem golem(double x, double z) {
        return w.spawn(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get(), x, 64, z);
    }

    private Villager villager(double x, double z) {
        return w.spawn(EntityType.VILLAGER, x, 64, z);
    }

    private void zombie(double x, double z, Villager target) {
        w.spawn(EntityType.ZOMBIE, x, 64, z).setTarget(target);
    }

    private static List<Gizmo> drawn(String kind, int color) {
        // The colour must match the full 32-bit value, alpha included.
        return Gizmos.emitted().stream().filter(g -> g.kind().equals(kind) && g.color() == color).toList();
    }

    private static List<Gizmo> at(String kind, double x, double z) {
        return Gizmos.emitted().stream().filter(g -> g.kind().equals(kind)
                && Math.abs(g.points().get(0).x - x) < 1e-6 && Math.abs(g.points().get(0).z - z) < 1e-6).toList();
    }

    private Entity copyOf(Entity e) {
        // Returns the client level's entity with the same id as the server one.
        return w.client.level.getEntity(e.getId());
    }

    @Test
    void overlaysDrawTheServersGolemsVillagersAndDistressAndEachFlagSilencesItsOwn() {
        w.join(w.player(0, 64, -6));
        CustomIronGolem walker = golem(0.5, 0.5);
        // An untargeted zombie gives the golem something to plan a path toward.
        w.spawn(EntityType.ZOMBIE, 9.5, 64, 0.5);
        Villager a = villager(-10.5, 5.5);
        villager(-9.5, 5.5);
        zombie(-10.5, 7.0, a);
        FLAGS.forEach(f -> f.accept(true));
        w.tick(20);

        long pathPoints = Gizmos.emitted().stream().filter(OWN.get(0)).count();
        // The path overlay draws more than two waypoints, plus exactly one separate point in
        // another colour for the current waypoint.
        assertTrue(pathPoints > 2);
        assertEquals(1, drawn("point", 0xFFFFFF00).size(), "current waypoint");
        assertFalse(drawn("line", 0xFFFFFF00).isEmpty());
        Entity g = copyOf(walker);
        // The golem marker cuboid starts 0.3 west and north of the client copy's position.
        assertEquals(1, at("cuboid", g.getX() - 0.3, g.getZ() - 0.3).size(), "golem marker");
        // The golem-path overlay draws one 0.5 circle per path point, so the two counts must
        // agree.
        assertEquals(pathPoints, Gizmos.emitted().stream().filter(OWN.get(1)).count(), "a circle per waypoint");
        assertEquals(1, drawn("point", 0xE5FF0000).size(), "golem sphere marker");
        // 49 numbers, a 7 by 7 grid of heights on flat ground.
        assertEquals(49, Gizmos.emitted().stream().filter(OWN.get(2)).count(), "height grid numbers");
        // Each of the two villagers gets a ring of the personal-space size 1.5 and one of size
        // 0.65.
        assertEquals(2, Gizmos.emitted().stream().filter(x -> x.kind().equals("circle") && x.size() == 1.5f).count());
        assertEquals(2, Gizmos.emitted().stream().filter(OWN.get(3)).count());
        Entity va = copyOf(a);
        List<Gizmo> label = at("text", va.getX(), va.getZ());
        // The label sits at villager a's client position and counts the single zombie targeting
        // it.
        assertTrue(label.get(0).text().startsWith("DISTRESS! (1 attacker)"));
        assertEquals(0xFFFF6600, label.get(0).color());

        for (int i = 0; i < FLAGS.size(); i++) {
            // All flags are turned back on, then only flag i is turned off before a single tick.
            FLAGS.forEach(f -> f.accept(true));
            FLAGS.get(i).accept(false);
            w.tick(1);
            for (int j = 0; j < FLAGS.size(); j++) {
                // After that tick overlay j still draws its own gizmos exactly when j is not the
                // one switched off.
                assertEquals(i != j, Gizmos.emitted().stream().anyMatch(OWN.get(j)), "flag " + i + " off, overlay " + j);
            }
        }
    }

    private void square(int bx, int bz, int color, float value) {
        // Each cell's cuboid starts 0.02 inside the block corner, while its number is centred at
        // +0.5.
        List<Gizmo> sq = at("cuboid", bx + 0.02, bz + 0.02);
        assertEquals(1, sq.size(), bx + "," + bz);
        assertEquals(color, sq.get(0).color(), bx + "," + bz);
        // The cell value is printed with two decimals, so 1.5f reads "1.50".
        assertEquals(String.format("%.2f", value), at("text", bx + 0.5, bz + 0.5).get(0).text(), bx + "," + bz);
    }

    @Test
    void heightGridColoursGreenOnlyWalkableNeighboursCyanWithinOneAndRedBeyond() {
        w.set(1, 64, 0, Blocks.OAK_SLAB);
        w.set(1, 65, 0, Blocks.STONE);
        w.set(3, 64, 0, Blocks.OAK_SLAB);
        w.set(3, 65, 0, Blocks.STONE);
        w.set(0, 65, 3, Blocks.STONE);
        w.set(-1, 65, 0, Blocks.OAK_DOOR);
        // Removing the ground under this column leaves it with no surface, so it gets no square or
        // number.
        w.set(-3, 63, -3, Blocks.AIR);
        w.join(w.player(0, 64, -10));
        golem(0.5, 0.5);
        VillageLifeConfig.showHeightMap = true;
        w.tick(3);

        int green = 0xCC00FF00, cyan = 0x9900FFFF, red = 0x66FF0000;
        square(0, 0, cyan, 0f);       // the golem's own cell is never green
        square(1, 0, green, 1.5f);    // a neighbour below 2 on a walkable line
        square(3, 0, red, 1.5f);      // the same value farther out: outside -1..1
        square(0, 3, cyan, 1f);       // 1.00 still counts as walkable colour
        square(-1, 0, red, 2f);       // a door blocks the neighbour
        square(-1, -1, cyan, 0f);     // a diagonal next to the door is not walkable
        square(1, 1, green, 0f);
        square(-2, 0, cyan, 0f);      // only the eight neighbours turn green
        assertTrue(at("cuboid", -2.98, -2.98).isEmpty(), "a column with no ground is left blank");
        // 48 numbers: the 49-cell grid less the blank column.
        assertEquals(48, drawn("text", 0xFFFFFFFF).size());
    }

    @Test
    void pathOverlaysKeepToTheirRangesAndMarkFailedSearchesAndPathlessGolems() {
        var player = w.player(-40, 64, -40);
        w.join(player);
        // The far golem is 60.5 blocks off on each axis, about 85.6 in a straight line.
        CustomIronGolem far = golem(20.5, 20.5); // 85 blocks off, inside the 64 cube
        w.spawn(EntityType.ZOMBIE, 28.5, 64, 20.5);
        // An idle golem with nothing to chase, 9.5 blocks off on each axis.
        golem(-30.5, -30.5);
        CustomIronGolem blocked = golem(-20.5, 20.5);
        // Builds a stone ring three high around x -13, z 20, so the zombie placed inside cannot be
        // reached.
        for (int i = -3; i <= 3; i++) {
            for (int y = 64; y <= 66; y++) {
                for (int[] c : new int[][] {{i, -3}, {i, 3}, {-3, i}, {3, i}}) w.set(-13 + c[0], y, 20 + c[1], Blocks.STONE);
            }
        }
        w.spawn(EntityType.ZOMBIE, -12.5, 64, 20.5); // penned: no path reaches it
        VillageLifeConfig.showPathLines = true;
        VillageLifeConfig.showGolemPath = true;
        w.tick(3);

        assertNotNull(far.getCurrentPath());
        // The far golem has a path, yet no path points are drawn for it at that distance.
        assertTrue(Gizmos.emitted().stream().noneMatch(OWN.get(0)), "no path beyond 64 blocks");
        assertTrue(Gizmos.emitted().stream().noneMatch(OWN.get(1)), "none outside the 48 cube");
        // All three golems lie within 64 blocks of the player on each axis and each gets a marker.
        assertEquals(3, drawn("cuboid", 0xFF66CCFF).size(), "a marker on each golem in the cube");
        List<Gizmo> sphere = drawn("point", 0xE5FF0000);
        assertEquals(1, sphere.size());
        // Only the idle golem is close enough for the sphere, which is drawn 3.5 above its feet.
        assertEquals(new Vec3(-30.5, 67.5, -30.5), sphere.get(0).points().get(0));
        assertTrue(drawn("line", 0xE5FF3333).stream().anyMatch(l -> l.size() == 4.0f), "failed search lines");
        assertEquals(1, drawn("cuboid", 0xFFFF0000).size(), "failed end marker");
        // The penned-in search is shown as failed lines and an end marker, while the golem keeps
        // no current path.
        assertNull(blocked.getCurrentPath());

        // Moving the player to the origin brings every golem within range, so the far path and all
        // three spheres appear.
        player.setPos(0, 64, 0);
        w.tick(1);
        assertEquals(1, drawn("point", 0xFFFFFF00).size(), "the far golem's path within 64 blocks");
        assertTrue(Gizmos.emitted().stream().anyMatch(OWN.get(1)));
        assertEquals(3, drawn("point", 0xE5FF0000).size(), "one on each golem in the 48 cube");
    }

    @Test
    void personalSpaceRingsShowMotionWallsAndLinksOnlyToCloseVillagersOnOneFloor() {
        w.join(w.player(0, 64, 0));
        // A wall two high just east of the lone villager shortens its east line.
        w.set(-19, 64, 20, Blocks.STONE);
        w.set(-19, 65, 20, Blocks.STONE);
        // This block lets the villager spawned a floor up stand diagonally next to the other two.
        w.set(11, 64, 21, Blocks.STONE);
        villager(-20.5, 20.5);
        Villager walker = villager(10.5, 20.5);
        villager(11.5, 20.5);
        w.spawn(EntityType.VILLAGER, 11.5, 65, 21.5); // a floor up, within 1.5 blocks across
        // Gives one villager a path so it is moving during the tick.
        walker.getNavigation().moveTo(new Path(List.of(new BlockPos(10, 64, 28))), 1.0);
        VillageLifeConfig.showPersonalSpace = true;
        w.tick(1);

        List<Gizmo> ring = at("circle", -20.5, 20.5);
        assertEquals(List.of(0x7F33FF33, 0xB2FF3333), ring.stream().map(Gizmo::color).toList(), "still: green");
        List<Gizmo> space = at("line", -20.5, 20.5);
        assertEquals(-20.5 + 1.15, space.get(0).points().get(1).x, 1e-9, "east line stops short of the wall");
        // The west line reaches the full 1.5: -20.5 - 1.5 = -22.0.
        assertEquals(-22.0, space.get(1).points().get(1).x, 1e-9, "west line has the full length");
        assertEquals(4, space.size(), "no link from the lone villager");

        Entity moving = copyOf(walker);
        assertEquals(0x7F3399FF, at("circle", moving.getX(), moving.getZ()).get(0).color(), "walking: blue");
        assertEquals(1, drawn("line", 0xFF00FFFF).size(), "motion vector");
        // Link lines are picked out by their alpha byte, 0xCC.
        List<Gizmo> links = Gizmos.emitted().stream().filter(g -> g.kind().equals("line") && g.color() >>> 24 == 0xCC).toList();
        assertEquals(2, links.size(), "one line each way, none to the villager a floor up");
        for (Gizmo link : links) {
            Vec3 a = link.points().get(0), b = link.points().get(1);
            // For two villagers 1.0 apart, red = 1 - (1.0 - 0.65) / 0.85, about 0.588, so green =
            // (int) (0.412 * 255) = 105, within the tolerance of 1.
            double d = Math.hypot(a.x - b.x, a.z - b.z), red = Math.max(0, Math.min(1, 1 - (d - 0.65) / (1.5 - 0.65)));
            // Links join only villagers closer than 1.5 whose ends lie at the same height.
            assertTrue(d < 1.5 && Math.abs(a.y - b.y) < 1e-9);
            assertEquals((int) ((1 - (float) red) * 255), link.color() >> 8 & 0xFF, 1, "green falls as they close in");
        }
    }

    /** The distressed villager's own gizmos (earlier tests' signals may still be drawn). */
    private List<Gizmo> ofVillager(String kind, int color) {
        return at(kind, 0.5, 0.5).stream().filter(g -> g.color() == color).toList();
    }

    @Test
    void distressShowsAttackersTheGrowingSearchAndThenTheGolemComing() throws Exception {
        w.join(w.player(0, 64, -6));
        Villager v = villager(0.5, 0.5);
        zombie(0.5, 2.0, v);
        zombie(2.0, 0.5, v);
        VillageLifeConfig.showVisualizations = true;
        w.tick(1);
        // With no golem nearby the label reads SEARCHING and counts both zombies targeting the
        // villager.
        assertEquals(List.of("DISTRESS! (2 attackers) [SEARCHING...]"), at("text", 0.5, 0.5).stream().map(Gizmo::text).toList());
        assertEquals(2, ofVillager("line", 0xCCFF0000).size(), "a red line to each attacker");
        // The first circle at the villager is drawn at size 8.
        assertEquals(8.0f, at("circle", 0.5, 0.5).get(0).size());
        // The search circle grows with real elapsed time, so the test sleeps 30 ms before the next
        // tick.
        Thread.sleep(30);
        w.tick(1);
        List<Gizmo> search = ofVillager("circle", 0x7FFFFF00);
        assertEquals(1, search.size(), "the search circle once it grows past 8");
        // After the short wait it has grown past 8 but not yet to 10.
        assertTrue(search.get(0).size() > 8.0f && search.get(0).size() < 10.0f);

        CustomIronGolem golem = golem(12.5, 0.5);
        // The golem is 12 blocks east, within the 13-block reach noted below.
        w.tick(20); // the next bite finds it within 13 blocks
        assertEquals(List.of("DISTRESS! (2 attackers) [HELP COMING]"), at("text", 0.5, 0.5).stream().map(Gizmo::text).toList());
        assertTrue(ofVillager("circle", 0x7FFFFF00).isEmpty());
        List<Gizmo> link = ofVillager("line", 0xCC00FFFF);
        assertEquals(1, link.size(), "a link to the golem");
        // The link ends 1.5 above the golem's feet.
        assertEquals(new Vec3(golem.getX(), golem.getY() + 1.5, golem.getZ()), link.get(0).points().get(1));
    }
}
