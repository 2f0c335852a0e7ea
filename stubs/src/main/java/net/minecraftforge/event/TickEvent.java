// Stand-in for Forge's tick events, posted by the stand-in server and client each tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.EventBus;

/**
 * Only Post events exist here, while Forge also has Pre, player and render ticks.
 */
public interface TickEvent {
    interface ServerTickEvent extends TickEvent {
        MinecraftServer server();

        record Post(MinecraftServer server) implements ServerTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface LevelTickEvent extends TickEvent {
        Level level();

        record Post(Level level) implements LevelTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }

    interface ClientTickEvent extends TickEvent {
        record Post() implements ClientTickEvent {
            public static final EventBus<Post> BUS = EventBus.create(Post.class);
        }
    }
}
