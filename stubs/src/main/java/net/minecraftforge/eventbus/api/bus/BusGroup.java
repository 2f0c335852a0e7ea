// Stand-in for Forge EventBus 7's BusGroup: one bus per event class, for one mod's lifecycle events.
package net.minecraftforge.eventbus.api.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BusGroup {
    private final String name;
    private final Map<Class<?>, EventBus<?>> buses = new ConcurrentHashMap<>();

    private BusGroup(String name) {
        this.name = name;
    }

    public static BusGroup create(String name) {
        return new BusGroup(name);
    }

    @SuppressWarnings("unchecked")
    public <T> EventBus<T> bus(Class<T> type) {
        return (EventBus<T>) buses.computeIfAbsent(type, t -> new EventBus<>());
    }

    /** Posts to the bus of the event's class and of each of its superclasses. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void post(Object event) {
        for (Class<?> c = event.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            EventBus bus = buses.get(c);
            if (bus != null) bus.post(event);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
