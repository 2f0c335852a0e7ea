package com.fenriza.villagelifemod12111mod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Utility for finding and describing a village near any world position.
 *
 * A "village" is detected by POI foundation blocks (HOME and ACQUIRABLE_JOB_SITE)
 * rather than villager-only detection.
 */
public final class VillageUtil {

    private VillageUtil() {}

    /** Everything found when probing a position for a nearby village. */
    public static class VillageInfo {
        public final BlockPos center;
        public final int radius;
        public final int villagerCount;
        public final int poiCount;
        public final List<Villager> villagers;

        VillageInfo(BlockPos center, int radius, int villagerCount, int poiCount, List<Villager> villagers) {
            this.center       = center;
            this.radius       = radius;
            this.villagerCount = villagerCount;
            this.poiCount     = poiCount;
            this.villagers    = villagers;
        }
    }

    /**
     * Finds the nearest village to the given position by checking for POI foundation
     * blocks (HOME, ACQUIRABLE_JOB_SITE) within maxRadius.
     *
     * Two-pass algorithm:
     *  1. Quick scan near `pos` to find any POI → centroid estimate
     *  2. Full scan around centroid → authoritative village boundary
     *
     * Villager count uses two passes:
     *  - Near scan (box of at least 48 blocks) around the village center.
     *  - Far home-based scan for villagers whose brain HOME memory is one of the
     *    found POIs but who haven't physically reached the village yet.
     */
    public static VillageInfo getNearestVillage(Level level, BlockPos pos, int maxRadius) {
        // POI data is read only on the server. Callers must handle null for a client level, a null
        // level, or a non-server level.
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return null;
        }

        List<BlockPos> pois = findFoundationPois(serverLevel, pos, maxRadius);
        // If no HOME or acquirable job-site POI lies within maxRadius of pos, there is no village.
        if (pois.isEmpty()) return null;

        BlockPos center = poiCentroid(pois);
        int       radius = computePoiRadius(center, pois);

        // The rescan is centred on the estimate, so POIs beyond maxRadius of the original pos but
        // on the far side of the village are picked up. If it finds nothing, the first-pass centre
        // and radius are kept.
        List<BlockPos> fullPois = findFoundationPois(serverLevel, center, maxRadius);
        if (!fullPois.isEmpty()) {
            center  = poiCentroid(fullPois);
            radius  = computePoiRadius(center, fullPois);
        }

        List<Villager> villagers = countVillageVillagers(serverLevel, center, radius, fullPois);
        // poiCount comes from the second scan only, so it can be 0 even though a centre was found.
        return new VillageInfo(center, radius, villagers.size(), fullPois.size(), villagers);
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    private static List<BlockPos> findFoundationPois(ServerLevel serverLevel,
                                                      BlockPos center,
                                                      int radius) {
        PoiManager poiManager = serverLevel.getPoiManager();
        Registry<PoiType> poiRegistry = serverLevel.registryAccess()
            .lookupOrThrow(Registries.POINT_OF_INTEREST_TYPE);
        Holder<PoiType> homePoi = poiRegistry.getOrThrow(PoiTypes.HOME);

        List<BlockPos> pois = new ArrayList<>();
        poiManager.getInRange(
            h -> h.is(homePoi) || h.is(PoiTypeTags.ACQUIRABLE_JOB_SITE),
            center, radius, PoiManager.Occupancy.ANY)
            .map(PoiRecord::getPos)
            .forEach(pois::add);
        return pois;
    }

    private static BlockPos poiCentroid(List<BlockPos> pois) {
        double cx = 0, cy = 0, cz = 0;
        for (BlockPos p : pois) { cx += p.getX(); cy += p.getY(); cz += p.getZ(); }
        // Guards against division by zero. An empty list would yield the origin, but callers never
        // pass an empty one. BlockPos.containing floors each coordinate.
        int n = Math.max(1, pois.size());
        return BlockPos.containing(cx / n, cy / n, cz / n);
    }

    private static int computePoiRadius(BlockPos center, List<BlockPos> pois) {
        // The radius is horizontal only, ignoring Y, and stays between 8 and 64. For example, a
        // POI at dx=30, dz=40 gives dist 50, so the radius becomes 54. A POI 70 blocks away is
        // capped at 64.
        int radius = 8;
        for (BlockPos p : pois) {
            double dx = p.getX() - center.getX(), dz = p.getZ() - center.getZ();
            int dist = (int) Math.ceil(Math.sqrt(dx * dx + dz * dz));
            radius = Math.max(radius, Math.min(dist + 4, 64));
        }
        return radius;
    }

    /**
     * Counts villagers belonging to the village by two overlapping strategies:
     *
     * 1. Spatial: villagers currently within {@code max(radius, 48)} blocks of the center.
     * 2. Brain-home: villagers within a wider box whose MemoryModuleType.HOME GlobalPos
     *    is at one of the found POI positions, even if they are still walking toward the village.
     *
     * Results are deduplicated, so villagers counted by both strategies appear once.
     */
    private static List<Villager> countVillageVillagers(ServerLevel serverLevel,
                                                         BlockPos center,
                                                         int radius,
                                                         List<BlockPos> homePois) {
        // The box is a cube, so it extends the same distance vertically. Its half-size is never
        // below 48, even for a small village.
        int nearCensus = Math.max(radius, 48);
        AABB nearBox = new AABB(center).inflate(nearCensus, nearCensus, nearCensus);
        Set<Villager> members = new HashSet<>(
            serverLevel.getEntitiesOfClass(Villager.class, nearBox));

        if (!homePois.isEmpty()) {
            Set<BlockPos> homes = new HashSet<>(homePois);
            // For example, radius 20 gives max(20,32)+64 = 96 blocks per side.
            int farCensus = Math.max(radius, 32) + 64;
            AABB farBox = new AABB(center).inflate(farCensus, farCensus, farCensus);
            for (Villager v : serverLevel.getEntitiesOfClass(Villager.class, farBox)) {
                // Villagers already found by the near scan skip the brain-memory lookup.
                if (members.contains(v)) continue;
                Optional<GlobalPos> home = v.getBrain().getMemory(MemoryModuleType.HOME);
                // Only the block position is compared, not the dimension. The set holds job-site
                // POIs as well as homes, so any matching found POI counts.
                if (home.isPresent() && homes.contains(home.get().pos())) {
                    members.add(v);
                }
            }
        }

        // The result comes from a HashSet, so the villager order is unspecified.
        return new ArrayList<>(members);
    }
}
