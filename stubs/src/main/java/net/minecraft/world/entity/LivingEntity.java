// Stand-in for Minecraft's LivingEntity: attributes from its type, synced health, healing, hurting and dying.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeSupplier attributes;
    private float yBodyRot;
    private float yHeadRot;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0f);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0, Math.min(health, getMaxHealth())));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && getHealth() > 0;
    }

    public void heal(float amount) {
        if (getHealth() > 0) setHealth(getHealth() + amount);
    }

    /** Posts LivingHurtEvent; unless cancelled the damage is taken, and at zero health the entity dies. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage is taken at its full amount here, with no armour or invulnerability time, and a
        // dead entity is removed at once; Minecraft removes it only after its death animation.
        if (!isAlive() || LivingHurtEvent.BUS.post(new LivingHurtEvent(this, source, amount))) {
            return false;
        }
        setHealth(getHealth() - amount);
        if (getHealth() <= 0) {
            remove(RemovalReason.KILLED);
        }
        return true;
    }

    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    /** Posts LivingTickEvent, then ticks: on the server, AI and then movement under gravity. */
    @Override
    public void tick() {
        LivingEvent.LivingTickEvent.BUS.post(new LivingEvent.LivingTickEvent(this));
        if (isRemoved()) return;
        // Only the server runs aiStep in this stub; Minecraft's aiStep runs on both sides and also
        // moves the entity.
        if (!level().isClientSide()) aiStep();
        super.tick();
    }

    protected void aiStep() {
    }
}
