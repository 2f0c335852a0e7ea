/*
 * Client-only setup bound to the mod event bus for mod id "fenriza". During client setup it binds
 * the villager inventory menu type to its screen, registers a config screen factory that opens
 * VillageLifeConfig.ConfigGui, and calls DebugVisualizers.registerAll.
 */
package com.fenriza.villagelifemod12111mod;

import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "fenriza", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientSetup {
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        LOGGER.info("[{}] Client setup running", "exampleuser's VillageLife Plus Mod");
        // Menu screen registration is queued through enqueueWork so it runs on the main thread
        // rather than the setup thread.
        event.enqueueWork(() -> MenuScreens.register(
                VillagerInventory.VILLAGER_INVENTORY.get(),
                (containerMenu, playerInventory, title) -> {
                    return new VillagerInventory.VillagerInventoryGui(containerMenu, playerInventory, title);
                }
        ));
        registerConfigScreen();
        registerVisualizers();
    }

    private static void registerConfigScreen() {
        // If no container with this id is found, no config screen is registered and nothing is
        // logged.
        ModList.get().getModContainerById("fenriza").ifPresent(container -> {
            // The factory builds a fresh ConfigGui each time, passing the calling screen so that
            // closing the config returns there.
            container.registerExtensionPoint(
                    ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory(parent -> new VillageLifeConfig.ConfigGui(parent))
            );
        });
    }

    private static void registerVisualizers() {
        DebugVisualizers.registerAll();
    }
}
