// Stand-in for Forge's ModConfigEvent, posted on the mod's bus group when a config loads or reloads.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Lacks Forge's Unloading event, so only Loading and Reloading exist here.
 */
public abstract class ModConfigEvent {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }

        public static EventBus<Loading> getBus(BusGroup group) {
            return group.bus(Loading.class);
        }
    }

    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) {
            super(config);
        }

        public static EventBus<Reloading> getBus(BusGroup group) {
            return group.bus(Reloading.class);
        }
    }
}
