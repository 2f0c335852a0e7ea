// Stand-in for Minecraft's ClientLevel: sees the server level's blocks and holds copies of its entities.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return server.getHeight(type, x, z);
    }

    /**
     * What the connection does each tick: new server entities get a copy made through their
     * type, known ones take the server's position, motion, rotation, name and synced data, and
     * copies of entities the server no longer has are dropped. Then the copies tick.
     */
    public void syncFrom() {
        gameTime = server.getGameTime();
        Set<Integer> seen = new HashSet<>();
        for (Entity e : server.getAllEntities()) {
            if (e instanceof Player) continue;
            seen.add(e.getId());
            Entity copy = getEntity(e.getId());
            if (copy == null) {
                copy = e.getType().create(this);
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(copy, this));
                addCopy(copy);
            }
            copy.setPos(e.getX(), e.getY(), e.getZ());
            copy.setDeltaMovement(e.getDeltaMovement());
            copy.setYRot(e.getYRot());
            copy.setXRot(e.getXRot());
            copy.setCustomName(e.getCustomName());
            copy.getEntityData().assignValues(e.getEntityData());
        }
        for (Entity copy : getAllEntities()) {
            if (!seen.contains(copy.getId())) copy.discard();
        }
        tickEntities();
    }
}
