// Stand-in for Forge's ConfigScreenHandler: the extension point the mods list uses to open a mod's config screen.
package net.minecraftforge.client;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModContainer;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(Function<Screen, Screen> screenFunction) {
    }

    /** What the mods list's config button does: build the mod's screen with the list as parent. */
    public static Optional<Screen> getScreenFactoryFor(ModContainer container, Screen modListScreen) {
        return container.getCustomExtension(ConfigScreenFactory.class)
                .map(f -> f.screenFunction().apply(modListScreen));
    }
}
