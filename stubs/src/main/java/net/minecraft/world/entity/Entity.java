// Stand-in for Minecraft's Entity: id, position, box, motion with block collisions, name, persistent and synced data.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final double GRAVITY = 0.08;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int tickCount;
    /**
     * Plain fields here; the game keeps the custom name and its visibility in synced entity data,
     * so clients see them.
     */
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData = new CompoundTag();
    private RemovalReason removalReason;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // Only subclasses define values here, so their ids start at 0; the game's Entity first
        // defines its own shared flags, air supply, name and pose.
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ── position and motion ──────────────────────────────────────────────

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = type.getWidth() / 2f;
        this.bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(dx, dy, dz);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean onGround() {
        return onGround;
    }

    public float maxUpStep() {
        // The game's Entity returns 0 here; 0.6 is the usual living-entity step height.
        return 0.6f;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    /**
     * Moves by delta as far as the level's blocks allow: vertical first, then the larger
     * horizontal axis, stepping up obstacles no higher than maxUpStep() while on the ground.
     */
    public void move(MoverType type, Vec3 delta) {
        AABB box = bb;
        // Only block boxes are obstacles here; the game also collides with the world border and
        // with entities that act as solid.
        List<AABB> obstacles = level.getBlockCollisions(box.expandTowards(delta.x, delta.y, delta.z).inflate(0, maxUpStep(), 0));
        Vec3 moved = collide(box, delta, obstacles);
        boolean blocked = moved.x != delta.x || moved.z != delta.z;
        if (blocked && maxUpStep() > 0 && (onGround || (delta.y < 0 && moved.y != delta.y))) {
            double up = collide(box, new Vec3(0, maxUpStep(), 0), obstacles).y;
            Vec3 across = collide(box.move(0, up, 0), new Vec3(delta.x, 0, delta.z), obstacles);
            double down = collide(box.move(across.x, up, across.z), new Vec3(0, -up + Math.min(0, delta.y), 0), obstacles).y;
            if (across.horizontalDistance() > moved.horizontalDistance()) {
                moved = new Vec3(across.x, up + down, across.z);
            }
        }
        setPos(x + moved.x, y + moved.y, z + moved.z);
        horizontalCollision = moved.x != delta.x || moved.z != delta.z;
        verticalCollision = moved.y != delta.y;
        onGround = verticalCollision && delta.y < 0;
        deltaMovement = new Vec3(moved.x != delta.x ? 0 : deltaMovement.x,
                verticalCollision ? 0 : deltaMovement.y, moved.z != delta.z ? 0 : deltaMovement.z);
    }

    private static Vec3 collide(AABB box, Vec3 d, List<AABB> obstacles) {
        double dy = clip(box, d.y, obstacles, 1);
        box = box.move(0, dy, 0);
        boolean zFirst = Math.abs(d.x) < Math.abs(d.z);
        double dx, dz;
        if (zFirst) {
            dz = clip(box, d.z, obstacles, 2);
            box = box.move(0, 0, dz);
            dx = clip(box, d.x, obstacles, 0);
        } else {
            dx = clip(box, d.x, obstacles, 0);
            box = box.move(dx, 0, 0);
            dz = clip(box, d.z, obstacles, 2);
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far box may travel along one axis (0 x, 1 y, 2 z) before touching an obstacle. */
    private static double clip(AABB box, double d, List<AABB> obstacles, int axis) {
        final double eps = 1.0E-7;
        for (AABB o : obstacles) {
            boolean overlapX = axis == 0 || (o.maxX > box.minX + eps && o.minX < box.maxX - eps);
            boolean overlapY = axis == 1 || (o.maxY > box.minY + eps && o.minY < box.maxY - eps);
            boolean overlapZ = axis == 2 || (o.maxZ > box.minZ + eps && o.minZ < box.maxZ - eps);
            if (!overlapX || !overlapY || !overlapZ) continue;
            double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double oMin = axis == 0 ? o.minX : axis == 1 ? o.minY : o.minZ;
            double oMax = axis == 0 ? o.maxX : axis == 1 ? o.maxY : o.maxZ;
            if (d > 0 && oMin >= bMax - eps) {
                d = Math.min(d, oMin - bMax);
            } else if (d < 0 && oMax <= bMin + eps) {
                d = Math.max(d, oMax - bMin);
            }
        }
        return d;
    }

    /** One game tick: on the server, gravity and movement; a client copy is placed by the connection. */
    public void tick() {
        tickCount++;
        if (level.isClientSide()) return;
        // Gravity and movement for every entity come from this stub; the game's Entity.tick does
        // neither, leaving motion to subclasses.
        Vec3 m = deltaMovement;
        deltaMovement = new Vec3(m.x, m.y - GRAVITY, m.z);
        move(MoverType.SELF, deltaMovement);
        double friction = onGround ? 0.6 * 0.91 : 0.91;
        deltaMovement = deltaMovement.multiply(friction, 0.98, friction);
    }

    // ── name, data, removal ──────────────────────────────────────────────

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isAlive() {
        return removalReason == null;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Writes what a saved entity keeps: UUID, position, name and Forge's persistent data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Strings stand in for the game's formats: the game saves the UUID as an int array, Pos as
        // a list of doubles, the name as a serialized component, plus motion, rotation and more.
        tag.putString("UUID", uuid.toString());
        tag.putString("Pos", x + "," + y + "," + z);
        if (customName != null) tag.putString("CustomName", customName.getString());
        tag.put("ForgeData", persistentData.copy());
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing key or one of another type throws here; the game keeps defaults for most
        // absent keys.
        uuid = UUID.fromString(((StringTag) tag.get("UUID")).value());
        String[] p = ((StringTag) tag.get("Pos")).value().split(",");
        setPos(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
        if (tag.get("CustomName") instanceof StringTag name) customName = Component.literal(name.value());
        persistentData = ((CompoundTag) tag.get("ForgeData")).copy();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
