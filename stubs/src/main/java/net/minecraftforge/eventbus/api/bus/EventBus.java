// Stand-in for Forge EventBus 7's EventBus: listeners in order of addition, called by post.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class EventBus<T> {
    protected final List<Predicate<T>> listeners = new CopyOnWriteArrayList<>();

    public static <T> EventBus<T> create(Class<T> type) {
        return new EventBus<>();
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(event -> {
            listener.accept(event);
            return false;
        });
    }

    /** Calls every listener; a cancellable bus stops at the first listener that cancels. */
    public boolean post(T event) {
        for (Predicate<T> listener : listeners) {
            if (listener.test(event) && this instanceof CancellableEventBus) {
                return true;
            }
        }
        return false;
    }
}
