// Stand-in for Minecraft's Zombie: an enemy that walks to its target and hits it once a second in reach.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * Leaves out the armor and reinforcement-chance attributes that Minecraft's zombie adds.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void registerGoals() {
        // One goal steers straight at the target and hits it every 20 ticks with no pathfinding,
        // unlike Minecraft's separate melee and movement goals.
        goalSelector.addGoal(2, new Goal() {
            private int attackCooldown;

            @Override
            public boolean canUse() {
                LivingEntity target = getTarget();
                return target != null && target.isAlive();
            }

            @Override
            public boolean requiresUpdateEveryTick() {
                return true;
            }

            @Override
            public void tick() {
                LivingEntity target = getTarget();
                if (target == null) return;
                double dx = target.getX() - getX(), dz = target.getZ() - getZ();
                double dist = Math.sqrt(dx * dx + dz * dz);
                double reach = getType().getWidth() * 2.0 + target.getType().getWidth();
                if (attackCooldown > 0) attackCooldown--;
                if (distanceToSqr(target) <= reach * reach) {
                    if (attackCooldown == 0) {
                        doHurtTarget((ServerLevel) level(), target);
                        attackCooldown = 20;
                    }
                } else if (dist > 0) {
                    double speed = 0.4 * getAttributeValue(Attributes.MOVEMENT_SPEED);
                    setDeltaMovement(dx / dist * speed, getDeltaMovement().y, dz / dist * speed);
                }
            }
        });
    }
}
