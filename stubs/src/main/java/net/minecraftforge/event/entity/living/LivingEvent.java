// Stand-in for Forge's LivingEvent and its LivingTickEvent, posted at the start of a living entity's tick.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class LivingEvent extends EntityEvent {
    public LivingEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) super.getEntity();
    }

    public static class LivingTickEvent extends LivingEvent {
        public static final EventBus<LivingTickEvent> BUS = EventBus.create(LivingTickEvent.class);

        public LivingTickEvent(LivingEntity entity) {
            super(entity);
        }
    }
}
