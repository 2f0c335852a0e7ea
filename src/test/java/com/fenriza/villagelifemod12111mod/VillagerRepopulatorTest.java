package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModLoader;

/**
 * Job 9: VillagerRepopulator as the mod registers it, driven by server ticks. Its check runs on
 * every 400th server tick counted over the whole JVM while enabled, so each test starts aligned
 * and runs whole multiples of 400; each test uses its own area, since pending villages are kept
 * across levels.
 */
class VillagerRepopulatorTest {
    private static final String MSG = "A villager was spotted nearby and will be arriving soon!";
    private static int enabledTicks;
    private final TestWorld w = new TestWorld();

    @BeforeEach
    void alignToTheCheck() {
        run((400 - enabledTicks % 400) % 400); // nothing built yet: the checks find no player
    }

    private void run(int n) {
        w.tick(n);
        enabledTicks += n;
    }

    private void ground(int ox, int oz, int y, Block block) {
        for (int x = ox - 20; x <= ox + 20; x++)
            for (int z = oz - 20; z <= oz + 20; z++) w.set(x, y, z, block);
    }

    /** Grass around (ox, oz), a bed at bedY on a stone pillar, n villagers and a player beside it. */
    private ServerPlayer village(int ox, int oz, int bedY, int n) {
        ground(ox, oz, 63, Blocks.GRASS_BLOCK);
        for (int y = 64; y < bedY; y++) w.set(ox, y, oz, Blocks.STONE);
        w.set(ox, bedY, oz, Blocks.RED_BED);
        for (int i = 0; i < n; i++) w.spawn(EntityType.VILLAGER, ox + 2.5, 64, oz + 0.5 + 5 * i);
        return w.player(ox + 3.5, 64, oz + 3.5);
    }

    private List<Villager> villagers(int ox, int oz) {
        return w.level.getEntitiesOfClass(Villager.class, new AABB(ox - 30, 0, oz - 30, ox + 30, 200, oz + 30));
    }

    private static List<String> msgs(ServerPlayer p) {
        return p.getReceivedMessages().stream().map(Component::getString).toList();
    }

    private ServerPlayer playerOnBlock(int x, int z) {
        w.set(x, 63, z, Blocks.GRASS_BLOCK);
        return w.player(x + 0.5, 64, z + 0.5);
    }

    /** The villager added since `before`, checked to stand on the grass inside radius 8 of (ox, oz). */
    private Villager newcomer(List<Villager> before, int ox, int oz) {
        List<Villager> now = new ArrayList<>(villagers(ox, oz));
        now.removeAll(before);
        assertEquals(1, now.size());
        BlockPos p = now.get(0).blockPosition();
        int dx = p.getX() - ox, dz = p.getZ() - oz;
        assertTrue(dx * dx + dz * dz <= 64, "inside the village: " + p);
        assertEquals(64, p.getY());
        assertEquals(Blocks.GRASS_BLOCK, w.level.getBlockState(p.below()).getBlock());
        return now.get(0);
    }

    @Test
    void announcesThenBringsAVillagerToAVillageOfOne() {
        ServerPlayer p = village(1000, 0, 64, 1);
        ServerPlayer full = village(1200, 0, 64, 2);
        List<Villager> before = villagers(1000, 0);
        run(400);
        assertEquals(List.of(MSG), msgs(p));
        run(800);
        assertEquals(1, villagers(1000, 0).size(), "not before 1200 game ticks");
        run(400);
        assertEquals(2, villagers(1000, 0).size());
        Holder<VillagerProfession> job = newcomer(before, 1000, 0).getVillagerData().profession();
        assertFalse(job.is(VillagerProfession.NONE) || job.is(VillagerProfession.NITWIT), job.toString());
        assertEquals(List.of(), msgs(full));
        assertEquals(2, villagers(1200, 0).size());
    }

    @Test
    void disabledInTheConfigFileNothingHappens() throws Exception {
        Path file = TestWorld.configFile();
        String on = Files.readString(file);
        String off = on.replace("enableVillagerRepopulation = true", "enableVillagerRepopulation = false");
        assertNotEquals(on, off);
        try {
            writeAndReload(file, off);
            ServerPlayer p = village(2000, 0, 64, 1);
            w.tick(1600); // the check counter stands still while disabled
            assertEquals(List.of(), msgs(p));
            assertEquals(1, villagers(2000, 0).size());
        } finally {
            writeAndReload(file, on);
        }
    }

    private static void writeAndReload(Path file, String text) throws Exception {
        long stamp = Files.getLastModifiedTime(file).toMillis();
        Files.writeString(file, text);
        Files.setLastModifiedTime(file, FileTime.fromMillis(stamp + 1000));
        ModLoader.reloadChangedConfigs();
    }

    @Test
    void announcesWithinReachAndMatchesPendingVillagesWithin64Blocks() {
        ServerPlayer p = village(3000, 0, 64, 1);
        ServerPlayer near = playerOnBlock(3000, 70); // 70 from the centre: within radius 8 + 64
        ServerPlayer far = playerOnBlock(3000, -76);
        ServerPlayer other = village(3100, 0, 64, 0); // a second village, 100 blocks away
        List<Villager> before = villagers(3000, 0);
        run(400);
        assertEquals(List.of(MSG), msgs(p));
        assertEquals(List.of(MSG), msgs(near));
        assertEquals(List.of(), msgs(far));
        assertEquals(List.of(MSG), msgs(other));

        w.set(3000, 70, 0, Blocks.RED_BED); // the centre moves 3 blocks up: still the same pending village
        run(1200);
        assertEquals(List.of(MSG), msgs(p));
        assertEquals(2, villagers(3000, 0).size());
        newcomer(before, 3000, 0);
        assertEquals(2, villagers(3100, 0).size(), "a village of none is filled up to 2");
    }

    @Test
    void aVillageThatRecoversClearsItsPendingSpawn() {
        ServerPlayer p = village(4000, 0, 64, 1);
        run(400);
        Villager visitor = w.spawn(EntityType.VILLAGER, 4000.5, 64, 6.5);
        run(400); // 2 villagers: the pending spawn is dropped
        visitor.discard();
        run(800); // down to 1 at the next check: announced anew; the old due time passes unused
        assertEquals(List.of(MSG, MSG), msgs(p));
        assertEquals(1, villagers(4000, 0).size());
        run(800);
        assertEquals(2, villagers(4000, 0).size());
    }

    @Test
    void groundIsSearchedUpAndDownButWaterDeepAndCoveredGroundIsRefused() {
        village(5000, 0, 70, 1); // centre 6 above the grass: found searching down
        village(5200, 0, 90, 1); // 26 above: out of the search's reach
        village(5400, 0, 64, 1);
        ground(5400, 0, 67, Blocks.STONE); // a roof over the whole village
        village(5600, 0, 64, 1);
        ground(5600, 0, 63, Blocks.WATER);
        ground(5600, 0, 62, Blocks.STONE);
        List<Villager> before = villagers(5000, 0);
        run(1600);
        newcomer(before, 5000, 0);
        assertEquals(1, villagers(5200, 0).size());
        assertEquals(1, villagers(5400, 0).size());
        assertEquals(1, villagers(5600, 0).size());
    }
}
