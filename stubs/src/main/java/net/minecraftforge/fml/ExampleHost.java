// Example host for the stand-in: loads the mod on the client dist, runs a flat one-level server and a client for N ticks.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;

public final class ExampleHost {
    private ExampleHost() {}

    public static void main(String[] args) throws Exception {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 200;
        ModLoader.load(Dist.CLIENT, Path.of("run"));

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server);
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(0.5, 64, 0.5);
        level.addFreshEntity(player);
        Minecraft client = new Minecraft(player);

        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
        System.out.println("Ran " + ticks + " ticks; game time " + level.getGameTime());
    }
}
