package com.fenriza.villagelifemod12111mod;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoader;

/**
 * Shared fixture: the mod is loaded once per test JVM through the stand-in loader (client dist, a
 * temporary game folder); each TestWorld is a server with one level whose ground is grass at y 63
 * from -48 to 47, and optionally a client joined as a player.
 */
public final class TestWorld {
    public static final Path GAME_DIR;
    public static final ModContainer MOD;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("villagelife");
            MOD = ModLoader.load(Dist.CLIENT, GAME_DIR);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server);
    public Minecraft client;

    public TestWorld() {
        for (int x = -48; x < 48; x++) {
            for (int z = -48; z < 48; z++) {
                set(x, 63, z, Blocks.GRASS_BLOCK);
            }
        }
    }

    public static Path configFile() {
        return MOD.getConfigs().get(0).getFullPath();
    }

    public void set(int x, int y, int z, Block block) {
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    /** Creates an entity through its type at the position and adds it as the game does (join event). */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    public ServerPlayer player(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        return player;
    }

    /** Joins a client as the given player. */
    public Minecraft join(ServerPlayer player) {
        client = new Minecraft(player);
        return client;
    }

    /** Runs n server ticks, each followed by a client tick when a client has joined. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client != null) client.tick();
        }
    }
}
