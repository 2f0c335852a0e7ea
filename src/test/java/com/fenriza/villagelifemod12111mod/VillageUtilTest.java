/*
 * Tests VillageUtil.getNearestVillage on a flat world. Bed and job-site blocks near the query
 * point are found as POIs, and their spread gives the village centre and a radius held between 8
 * and 64. Villagers are listed if they stand near the centre or remember a home at a found POI. A
 * rescan around the first POIs can reach ones beyond the query's own reach, and a client level
 * gives null. Each test gets a fresh TestWorld from the field initializer.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;

/** Job 8: village detection from home and job-site POIs through VillageUtil.getNearestVillage. */
class VillageUtilTest {
    private final TestWorld w = new TestWorld();

    private Villager villager(int x, int z) {
        return w.spawn(EntityType.VILLAGER, x + 0.5, 64, z + 0.5);
    }

    private Villager villagerHomeAt(int x, int z, BlockPos home) {
        Villager v = villager(x, z);
        // Sets the villager's HOME brain memory to the given block in this level's dimension; the
        // census checks use it to tie distant villagers to a found POI.
        v.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(w.level.dimension(), home));
        return v;
    }

    private VillageUtil.VillageInfo find(int x, int z, int maxRadius) {
        return VillageUtil.getNearestVillage(w.level, new BlockPos(x, 64, z), maxRadius);
    }

    private static Set<Villager> set(Villager... vs) {
        return new HashSet<>(Set.of(vs));
    }

    @Test
    void findsVillageFromBedsJobSitesAndVillagers() {
        w.set(-10, 64, 0, Blocks.RED_BED);
        w.set(10, 64, 0, Blocks.RED_BED);
        w.set(0, 64, -10, Blocks.COMPOSTER);
        w.set(0, 64, 10, Blocks.LECTERN);
        w.set(3, 64, 3, Blocks.STONE); // not a POI
        Villager a = villager(2, 2);
        Villager b = villager(-5, 3);
        Villager homed = villagerHomeAt(0, 70, new BlockPos(10, 64, 0));

        // The POIs are the two beds and the two job sites, and the centre lies midway between the
        // outermost ones, at the origin. The radius 14 fits the farthest POI, 10 blocks out, plus
        // 4, and the 8 and 24 cases below fit the same rule. homed stands 70 blocks out but still
        // counts through its home at the bed (10, 64, 0).
        VillageUtil.VillageInfo v = find(5, 5, 64);
        assertEquals(new BlockPos(0, 64, 0), v.center);
        assertEquals(14, v.radius);
        assertEquals(4, v.poiCount);
        assertEquals(3, v.villagerCount);
        assertEquals(set(a, b, homed), new HashSet<>(v.villagers));

        assertNull(find(200, 0, 64), "no POI within reach");
        w.join(w.player(0, 64, 0));
        // Queried on the joined client's level, the same position gives null.
        assertNull(VillageUtil.getNearestVillage(w.client.level, new BlockPos(0, 64, 0), 64), "client level");
    }

    @Test
    void radiusStaysBetween8And64AndRescanReachesTheFarSide() {
        w.set(300, 64, 0, Blocks.RED_BED);
        VillageUtil.VillageInfo single = find(300, 0, 64);
        assertEquals(new BlockPos(300, 64, 0), single.center);
        // A single POI has no spread, so the radius is raised to the minimum of 8.
        assertEquals(8, single.radius);

        w.set(538, 64, 0, Blocks.RED_BED);
        w.set(662, 64, 0, Blocks.COMPOSTER);
        VillageUtil.VillageInfo wide = find(600, 0, 64);
        assertEquals(new BlockPos(600, 64, 0), wide.center);
        // POIs 62 blocks to either side of x 600 would need a radius past 64, so it is capped
        // there.
        assertEquals(64, wide.radius);
        assertEquals(2, wide.poiCount);

        // First scan from x=970 (reach 45) sees only x=960; the rescan around it reaches x=920.
        w.set(920, 64, 0, Blocks.RED_BED);
        w.set(960, 64, 0, Blocks.LECTERN);
        VillageUtil.VillageInfo far = find(970, 0, 45);
        assertEquals(new BlockPos(940, 64, 0), far.center);
        // The centre lies midway between 920 and 960, and 20 to either POI plus 4 gives 24.
        assertEquals(24, far.radius);
        assertEquals(2, far.poiCount);
    }

    @Test
    void censusCountsNearVillagersAndMatchingHomesWithinTheirBoxes() {
        BlockPos bed = new BlockPos(0, 64, 0);
        w.set(0, 64, 0, Blocks.RED_BED);
        Villager near = villager(45, 0); // outside radius 8, inside the 48-block box
        villager(0, 55); // outside the near box, no memory
        villagerHomeAt(-60, 0, new BlockPos(1, 64, 0)); // home is not a found POI
        villagerHomeAt(110, 0, bed); // home matches, but beyond the 96-block far box
        Villager homed = villagerHomeAt(0, -90, bed);

        // With only the bed found the radius stays at 8, yet the census reaches further: near
        // stands 45 out, and homed counts at 90 out because its remembered home is the found bed.
        VillageUtil.VillageInfo v = find(0, 0, 64);
        assertEquals(8, v.radius);
        assertEquals(set(near, homed), new HashSet<>(v.villagers));
        assertEquals(2, v.villagerCount);
    }
}
