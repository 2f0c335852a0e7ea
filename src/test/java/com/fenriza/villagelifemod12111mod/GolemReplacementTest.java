package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 10: vanilla iron golems joining a server level are swapped for the mod's golem. */
class GolemReplacementTest {
    private static List<CustomIronGolem> golems(TestWorld w) {
        return w.level.getEntitiesOfClass(CustomIronGolem.class, new AABB(-64, 0, -64, 64, 128, 64));
    }

    private static long vanilla(TestWorld w) {
        long n = 0;
        for (Entity e : w.level.getAllEntities()) if (e instanceof IronGolem && !(e instanceof CustomIronGolem)) n++;
        return n;
    }

    @Test
    void vanillaGolemBecomesNamedCustomGolemUntilVillageCap() {
        TestWorld w = new TestWorld();
        w.set(0, 64, 0, Blocks.RED_BED);
        w.spawn(EntityType.IRON_GOLEM, 3.5, 64, 2.5);
        List<CustomIronGolem> gs = golems(w);
        assertEquals(1, gs.size());
        CustomIronGolem g = gs.get(0);
        assertEquals(0, vanilla(w));
        assertEquals(3.5, g.getX());
        assertEquals(64, g.getY());
        assertEquals(2.5, g.getZ());
        assertTrue(g.hasCustomName());
        assertEquals(1000f, g.getMaxHealth());
        assertEquals(1000f, g.getHealth());
        w.tick(3);
        assertEquals(1000f, ((CustomIronGolem) w.level.getEntity(g.getId())).getHealth());

        // No villagers: the cap is one golem, so a second vanilla golem is just cancelled.
        IronGolem second = w.spawn(EntityType.IRON_GOLEM, -3.5, 64, 0.5);
        assertTrue(second.tickCount == 0 && w.level.getEntity(second.getId()) == null);
        assertEquals(List.of(g), golems(w));
        assertEquals(0, vanilla(w));
    }

    @Test
    void placementRules() {
        TestWorld w = new TestWorld();
        // Inside the ground block: raised one block.
        w.spawn(EntityType.IRON_GOLEM, 0.5, 63.2, 0.5);
        assertEquals(1, golems(w).size());
        assertEquals(64.0, golems(w).get(0).getY());
        // Inside the ground with a solid block two above: no room, cancelled without a golem.
        w.set(10, 66, 10, Blocks.STONE);
        w.spawn(EntityType.IRON_GOLEM, 10.5, 63.0, 10.5);
        assertEquals(1, golems(w).size());
        assertEquals(0, vanilla(w));
        // No village within 32 blocks: no cap.
        w.spawn(EntityType.IRON_GOLEM, -10.5, 64, -10.5);
        assertEquals(2, golems(w).size());
        // A golem that has already ticked (one that lived before) is let in unchanged.
        IronGolem old = EntityType.IRON_GOLEM.create(w.level);
        old.setPos(20.5, 64, 20.5);
        old.tick();
        assertTrue(w.level.addFreshEntity(old));
        assertEquals(1, vanilla(w));
        assertEquals(2, golems(w).size());
    }
}
