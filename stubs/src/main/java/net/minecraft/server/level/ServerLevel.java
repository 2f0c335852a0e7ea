// Stand-in for Minecraft's ServerLevel: the server's level, with its points of interest and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    private final PoiManager poiManager = new PoiManager();

    public ServerLevel(MinecraftServer server) {
        server.addLevel(this);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    @Override
    protected void onBlockChanged(BlockPos pos, BlockState state) {
        // Updates at once; the game queues this update as a server task.
        poiManager.updatePoi(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** One game tick: time advances, every entity ticks, then LevelTickEvent.Post. */
    public void tick() {
        gameTime++;
        tickEntities();
        // Only Post is fired; Forge also fires a Pre event first.
        TickEvent.LevelTickEvent.Post.BUS.post(new TickEvent.LevelTickEvent.Post(this));
    }
}
