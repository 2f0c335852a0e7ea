package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.*;

import com.fenriza.villagelifemod12111mod.CustomIronGolem.GolemState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 12: villagers in trouble raise distress signals that send the nearest golem to defend them. */
class VillagerDistressTest {
    private static final VillagerDistressManager M = VillagerDistressManager.getInstance();

    /** A golem of the mod's registered type (several may stand in one village). */
    private static CustomIronGolem golem(TestWorld w, double x, double y, double z) {
        return w.spawn(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get(), x, y, z);
    }

    /** Two beds 24 apart: a village centred on x=0, z=0 with radius 16. */
    private static TestWorld village() {
        TestWorld w = new TestWorld();
        w.set(-12, 64, 0, Blocks.RED_BED);
        w.set(12, 64, 0, Blocks.RED_BED);
        return w;
    }

    /** Ticks until the zombie's next hit lands on the villager. */
    private static void tickUntilHit(TestWorld w, Villager v) {
        float health = v.getHealth();
        for (int i = 0; i < 25 && v.getHealth() == health; i++) w.tick(1);
        assertTrue(v.getHealth() < health);
    }

    private static void fill(TestWorld w, int x1, int y1, int z1, int x2, int y2, int z2, Block b) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) w.set(x, y, z, b);
    }

    @Test
    void hurtVillagerGetsNearestGolemWhichDefendsAndSignalEnds() {
        TestWorld w = village();
        ServerPlayer player = w.player(-30, 64, -30);
        Villager other = w.spawn(EntityType.VILLAGER, -30.5, 64, -28.5);
        other.hurtServer(w.level, new DamageSource(player), 2);
        assertEquals(18f, other.getHealth());
        assertNull(M.getDistressInfo(other));

        CustomIronGolem g = golem(w, 0.5, 64, 14.5); // 14 from the villager, beyond its own 10-block scan
        Villager v = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        Zombie z = w.spawn(EntityType.ZOMBIE, 2.5, 64, 0.5);
        z.setTarget(v);
        tickUntilHit(w, v);
        VillagerDistressManager.DistressInfo info = M.getDistressInfo(v);
        assertNotNull(info);
        assertTrue(info.attackers.contains(z));
        assertSame(g, info.assignedGolem);
        assertTrue(M.isGolemAssigned(g));
        assertEquals(GolemState.DEFEND, g.getState());
        for (int i = 0; i < 150 && z.isAlive(); i++) w.tick(1);
        assertFalse(z.isAlive());
        assertTrue(v.isAlive());
        w.tick(2);
        assertNull(M.getDistressInfo(v));
        assertFalse(M.isGolemAssigned(g));
        assertEquals(GolemState.IDLE, g.getState());
    }

    @Test
    void zombieChasingForOneAndAHalfSecondsRaisesSignal() throws InterruptedException {
        TestWorld w = new TestWorld();
        Villager v = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        Zombie z = w.spawn(EntityType.ZOMBIE, 8.5, 64, 0.5);
        z.setTarget(v);
        Villager v2 = w.spawn(EntityType.VILLAGER, 0.5, 64, 30.5);
        fill(w, 7, 64, 37, 9, 65, 39, Blocks.STONE);
        fill(w, 8, 64, 38, 8, 65, 38, Blocks.AIR);
        Zombie z2 = w.spawn(EntityType.ZOMBIE, 8.5, 64, 38.5); // penned 11.3 off: inside the search box, beyond 10 blocks
        z2.setTarget(v2);
        w.tick(20); // two sightings, well under 1.5 s apart
        assertNull(M.getDistressInfo(v));
        Thread.sleep(1600);
        w.tick(10);
        assertEquals(v.getMaxHealth(), v.getHealth());
        assertTrue(M.getDistressInfo(v).attackers.contains(z));
        assertNull(M.getDistressInfo(v2));
    }

    @Test
    void searchGrowsFromEightToVillageRadiusOnly() {
        TestWorld w = village();
        CustomIronGolem out = golem(w, 0.5, 64, -17.0); // 17.5 away: beyond the radius of 16
        Villager v = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        Zombie z = w.spawn(EntityType.ZOMBIE, 1.5, 64, 0.5);
        z.setTarget(v);
        tickUntilHit(w, v);
        assertNull(M.getDistressInfo(v).assignedGolem);
        CustomIronGolem mid = golem(w, 14.5, 64, 0.5); // 14 away
        CustomIronGolem near = golem(w, 0.5, 64, 13.5); // 13 away
        tickUntilHit(w, v); // the next hit searches again
        assertSame(near, M.getDistressInfo(v).assignedGolem);
        assertTrue(M.isGolemAssigned(near));
        assertFalse(M.isGolemAssigned(mid) || M.isGolemAssigned(out));
        assertEquals(GolemState.DEFEND, near.getState());
        assertEquals(GolemState.IDLE, mid.getState());
    }

    @Test
    void golemThatGivesUpIsNotReassignedByMaintenance() {
        TestWorld w = new TestWorld();
        fill(w, -6, 68, -2, -2, 68, 2, Blocks.STONE);
        CustomIronGolem g = golem(w, -3.5, 69, 0.5); // on a ledge 5 above: it cannot fight down there
        Villager v = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        Zombie z = w.spawn(EntityType.ZOMBIE, 1.5, 64, 1.5);
        z.setTarget(v);
        tickUntilHit(w, v);
        assertTrue(M.isGolemAssigned(g));
        z.setTarget(null); // stops hitting; still beside the villager, so still a danger
        for (int i = 0; i < 45; i++) {
            w.tick(1);
            assertFalse(M.isGolemAssigned(g));
            assertEquals(GolemState.IDLE, g.getState());
            assertNull(M.getDistressInfo(v).assignedGolem);
        }
        // A new hit searches again without the give-up list and takes the golem back.
        z.setTarget(v);
        tickUntilHit(w, v);
        assertTrue(M.isGolemAssigned(g));
    }
}
