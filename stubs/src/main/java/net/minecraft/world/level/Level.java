// Stand-in for Minecraft's Level: blocks (unset means air), entities, game time and recorded level events.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    /** One call of levelEvent: the event id, where, and its data. */
    public record LevelEvent(int type, BlockPos pos, int data) {
    }

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<LevelEvent> levelEvents = new ArrayList<>();
    private int highestBlockY = MIN_Y;
    protected long gameTime;

    public abstract boolean isClientSide();

    /**
     * Always the overworld here; the game gives the level's own dimension key.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ── blocks ───────────────────────────────────────────────────────────

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as plain air, even outside the height range, where the game gives
        // void air.
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Only the height range is checked, and flags are ignored, while the game uses them to
        // choose neighbour updates and client sync.
        if (!isLoaded(pos)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        highestBlockY = Math.max(highestBlockY, pos.getY());
        if (state.getBlock() instanceof DoorBlock door) door.updateOtherHalf(this, pos, state);
        onBlockChanged(pos, state);
        return true;
    }

    protected void onBlockChanged(BlockPos pos, BlockState state) {
    }

    /**
     * The game also requires the position's chunk to be loaded; here only the height range counts.
     */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    /** The first free height above the column's top block that counts for the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans down from the highest Y ever set, which never falls when blocks are removed; the
        // game reads a stored heightmap.
        for (int y = highestBlockY; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    /** The collision boxes, in world coordinates, of the blocks the box touches. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX) - 1; x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY) - 1; y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ) - 1; z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs()) {
                        out.add(b.move(x, y, z));
                    }
                }
            }
        }
        return out;
    }

    public void levelEvent(Player player, int type, BlockPos pos, int data) {
        // Only recorded here; the game sends the event to nearby players.
        levelEvents.add(new LevelEvent(type, pos, data));
    }

    public List<LevelEvent> getLevelEvents() {
        return levelEvents;
    }

    // ── entities ─────────────────────────────────────────────────────────

    /** Posts EntityJoinLevelEvent; unless a listener cancels it, the entity is added. */
    public boolean addFreshEntity(Entity entity) {
        if (EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Adds an entity without the join event (a client's copy, placed by the connection). */
    protected void addCopy(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    /** Called by Entity.remove: the entity leaves and EntityLeaveLevelEvent is posted. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            EntityLeaveLevelEvent.BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }

    /** Ticks every entity present at the start of the tick. */
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
    }
}
