/*
 * Keeps villages near players from dying out. A server-tick listener runs a check every few
 * hundred ticks in each loaded level. For each player it finds the nearest village and reads its
 * villager count. When fewer than two villagers remain, it announces an arrival and records a due
 * tick in the shared pending map. Once that tick passes, it places villagers with a random trade
 * on open ground around the village until the count reaches two.
 */
package com.fenriza.villagelifemod12111mod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;

public final class VillagerRepopulator {

    private static final int CHECK_INTERVAL_TICKS = 400; // 每 20 秒檢查一次
    private static final int MIN_VILLAGERS_THRESHOLD = 2;
    private static final int MAX_SPAWN_ATTEMPTS = 20;
    private static final int SPAWN_COOLDOWN_TICKS = 1200;
    private static final int PLAYER_VILLAGE_SCAN_RADIUS = 64; // blocks
    /**
     * One shared generator drives the spawn angle, distance, facing and profession choice.
     */
    private static final Random random = new Random();
    private static int tickCounter = 0;
    /**
     * Maps a village center to the game tick at which spawning becomes due. Lookups treat any key
     * within 64 blocks as the same village, so each village should hold at most one entry.
     */
    private static final Map<BlockPos, Long> pendingSpawns = new HashMap<>();

    private VillagerRepopulator() {}

    public static void register() {
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
            if (!VillageLifeConfig.enableVillagerRepopulation) return;
            tickCounter++;
            // The counter only advances while the feature is enabled, because the return above
            // comes before the increment.
            if (tickCounter % CHECK_INTERVAL_TICKS != 0) return;

            for (ServerLevel worldServer : event.server().getAllLevels()) {
                checkAndRepopulateVillages(worldServer);
            }
        });
    }

    private static void checkAndRepopulateVillages(ServerLevel world) {
        // 取得目前這個世界的遊戲時間
        long currentTick = world.getGameTime(); 
        
        for (ServerPlayer player : world.players()) {
            // Each player triggers a separate lookup. Two players near the same village reach the
            // same pending entry through the 64-block match, so the cooldown is registered only
            // once.
            VillageUtil.VillageInfo village = VillageUtil.getNearestVillage(world, player.blockPosition(), PLAYER_VILLAGE_SCAN_RADIUS);
            if (village == null) continue;

            BlockPos center = village.center;
            int villagerCount = village.villagerCount;

            // 情況 A：人數有 2 個以上，清除排程避免生成溢位
            if (villagerCount >= MIN_VILLAGERS_THRESHOLD) {
                // Dropping the entry when the count recovers means a later drop starts a fresh
                // cooldown and announces again.
                clearPendingSpawn(center);
                continue;
            }

            // 情況 B：人數 ≤ 1
            Long pendingTick = getPendingSpawn(center);
            // The due tick uses this level's game time, while checks fire every 400 server ticks.
            // A spawn registered at tick T with the 1200-tick cooldown therefore happens at the
            // first check at or after T+1200, roughly three checks later.
            if (pendingTick == null) {
                // 情況 B-1：第一次發現人數掉到 ≤ 1，登記生成並公告
                announceArrival(world, center, village.radius);
                setPendingSpawn(center, currentTick + SPAWN_COOLDOWN_TICKS);
                continue;
            }

            // 情況 B-2：人數仍不足，且倒數時間到了，準備補足到 2 個
            if (currentTick >= pendingTick) {
                // 計算需要生成幾個來補滿 2 個
                spawnToReachMinimum(world, center, village.radius, villagerCount);
                
                // 生成後清空排程，讓迴圈去判定情況 A
                clearPendingSpawn(center); 
            }
        }
    }

    private static boolean spawnToReachMinimum(ServerLevel world, BlockPos center, int radius, int currentCount) {
        // 計算差額：如果現在剩 1 個，差額就是 2 - 1 = 1；如果剩 0 個，差額就是 2
        int needed = MIN_VILLAGERS_THRESHOLD - currentCount;
        
        if (needed <= 0) return false; // 安全防護

        boolean spawnedAny = false;
        // 任何一次生成失敗就停止
        for (int i = 0; i < needed && spawnWanderingVillager(world, center, radius); i++) {
            spawnedAny = true;
        }
        return spawnedAny;
    }

    // 通知的判定範圍隨著村莊大小不同而改變
    private static void announceArrival(ServerLevel world, BlockPos center, int radius) {
        // 設定玩家的接收距離為 (村莊半徑 + 64格)
        int range = radius + PLAYER_VILLAGE_SCAN_RADIUS;
        // Casting to long before squaring keeps large radii from overflowing int. A radius of 32
        // gives range 96 and a squared limit of 9216.
        long rangeSq = (long) range * range;

        for (ServerPlayer player : world.players()) {
            // 如果玩家離中心點的距離，小於或等於我們設定的範圍，就發送訊息
            if (player.blockPosition().distSqr(center) <= rangeSq) {
                player.sendSystemMessage(Component.literal("A villager was spotted nearby and will be arriving soon!"));
            }
        }
    }

    private static Long getPendingSpawn(BlockPos center) {
        // 簡化演算法：如果集合裡面有任何一個點，距離目前村莊中心小於 64 格 (64*64 = 4096)，就算是同一個村莊
        for (Map.Entry<BlockPos, Long> entry : pendingSpawns.entrySet()) {
            // The same strict 64-block test appears in the set and clear methods. A center that
            // shifts a little between checks still hits its earlier entry, and the first match in
            // map iteration order wins.
            if (entry.getKey().distSqr(center) < 4096.0) { 
                return entry.getValue();
            }
        }
        return null; // 找不到代表還沒登記過
    }

    private static void setPendingSpawn(BlockPos center, long tick) {
        BlockPos key = null;
        for (BlockPos k : pendingSpawns.keySet()) {
            if (k.distSqr(center) < 4096.0) {
                key = k;
                break;
            }
        }
        // 如果已經存在這個村莊的紀錄，就更新它的時間（重新倒數）
        if (key != null) {
            // The original key is kept rather than replaced by the new center, so the entry stays
            // anchored where it was first recorded.
            pendingSpawns.put(key, tick);
        } else {
            // 如果是一個新村莊，直接加進來
            pendingSpawns.put(center, tick);
        }
    }

    private static void clearPendingSpawn(BlockPos center) {
        BlockPos key = null;
        for (BlockPos k : pendingSpawns.keySet()) {
            if (k.distSqr(center) < 4096.0) {
                key = k;
                break;
            }
        }
        if (key != null) {
            pendingSpawns.remove(key);
        }
    }

    private static boolean spawnWanderingVillager(ServerLevel world, BlockPos center, int radius) {
        int minDist = Math.max(3, radius / 2);      // 最小距離：半徑一半，三格保底
        // For radius 10, the distance range is 5 to 10 blocks. For radius 4, minDist is 3 and
        // maxDist is 4, so the +1 in the next bound never makes nextInt receive zero.
        int maxDist = Math.max(minDist + 1, radius); // 最大距離：村莊半徑，最少比最小距離多 1 格

        for (int attempt = 0; attempt < MAX_SPAWN_ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            int spawnDistance = minDist + random.nextInt(maxDist - minDist + 1);
            // Casting to int truncates toward zero, so the offsets are rounded toward the center
            // on both axes.
            int x = center.getX() + (int)(Math.cos(angle) * spawnDistance);
            int z = center.getZ() + (int)(Math.sin(angle) * spawnDistance);
            BlockPos spawnPos = findGroundLevel(world, x, z, center.getY());
            if (spawnPos == null) continue;
            if (!isValidSpawnPosition(world, spawnPos)) continue;
            spawnVillager(world, spawnPos);
            return true;
        }
        return false;
    }

    private static void spawnVillager(ServerLevel world, BlockPos spawnPos) {
        Villager villager = new Villager(EntityType.VILLAGER, world);
        // Adding 0.5 puts the villager in the middle of the block column instead of on its corner
        // edge.
        villager.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
        villager.setYRot(random.nextFloat() * 360.0f); // random facing
        villager.setXRot(0.0f);
        applyRandomProfession(world, villager); // 指定 profession
        world.addFreshEntity(villager);
    }

    private static void applyRandomProfession(ServerLevel world, Villager villager) {
        try {
            // Both lookups throw if the registry or key is absent. The catch below then leaves the
            // villager as created.
            Registry<VillagerProfession> registry = world.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION);
            // No-profession and nitwit are absent from this list, so each successful pick gives
            // one of 13 trading jobs, each with a 1 in 13 chance.
            List<ResourceKey<VillagerProfession>> traderKeys = List.of(
                VillagerProfession.ARMORER,
                VillagerProfession.BUTCHER,
                VillagerProfession.CARTOGRAPHER,
                VillagerProfession.CLERIC,
                VillagerProfession.FARMER,
                VillagerProfession.FISHERMAN,
                VillagerProfession.FLETCHER,
                VillagerProfession.LEATHERWORKER,
                VillagerProfession.LIBRARIAN,
                VillagerProfession.MASON,
                VillagerProfession.SHEPHERD,
                VillagerProfession.TOOLSMITH,
                VillagerProfession.WEAPONSMITH
            );
            ResourceKey<VillagerProfession> key = traderKeys.get(random.nextInt(traderKeys.size()));
            villager.setVillagerData(villager.getVillagerData().withProfession(registry.getOrThrow(key)));
        } catch (Exception ignored) {
            // on failure the villager keeps its default profession
        }
    }

    private static BlockPos findGroundLevel(ServerLevel world, int x, int z, int centerY) {
        // Probes center height first, then alternates upward and downward: offsets 0, +1, −1, +2,
        // −2, and so on up to ±19, for 39 positions. At each distance the higher candidate wins.
        for (int yOffset = 0; yOffset < 20; yOffset++) {
            BlockPos above = new BlockPos(x, centerY + yOffset, z);
            if (isGroundPosition(world, above)) return above;
            if (yOffset > 0) {
                BlockPos below = new BlockPos(x, centerY - yOffset, z);
                if (isGroundPosition(world, below)) return below;
            }
        }
        return null;
    }

    private static boolean isGroundPosition(ServerLevel world, BlockPos pos) {
        // A solid floor plus two air blocks gives the villager a place to stand with headroom.
        if (!world.getBlockState(pos.below()).isSolid()) return false;
        if (!world.getBlockState(pos).isAir()) return false;
        if (!world.getBlockState(pos.above()).isAir()) return false;
        return true;
    }

    private static boolean isValidSpawnPosition(ServerLevel world, BlockPos pos) {
        // Loading is checked before any block state is read at the position.
        if (!world.isLoaded(pos)) {
            return false;
        }
        FluidState belowFluid = world.getBlockState(pos.below()).getFluidState();
        if (belowFluid.is(Fluids.WATER) || belowFluid.is(Fluids.LAVA)) {
            return false;
        }

        // The MOTION_BLOCKING heightmap gives the height just above the topmost blocking block.
        // Equality means the spot is open to the sky, which rejects caves and positions under
        // roofs or overhangs.
        return world.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) == pos.getY();
    }

}
