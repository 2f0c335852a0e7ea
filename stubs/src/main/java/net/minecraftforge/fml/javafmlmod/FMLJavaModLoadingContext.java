// Stand-in for Forge's FMLJavaModLoadingContext, handed to the @Mod class's constructor.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModContainer;

public class FMLJavaModLoadingContext {
    private final ModContainer container;

    public FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    public BusGroup getModBusGroup() {
        return container.getModBusGroup();
    }
}
