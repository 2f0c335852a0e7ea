/*
 * Loads the mod as a dedicated server into a new temporary directory and checks that the config
 * file is written and the golem type registered, while no renderer and no config screen factory
 * exist for it.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoader;

/** Job 1 on a dedicated server: the common parts load, the client parts are never reached. */
class DedicatedServerLoadTest {
    @Test
    void dedicatedServerLoadsCommonPartsOnly() throws Exception {
        // A fresh directory ensures the config file found below was written by this load alone.
        ModContainer mod = ModLoader.load(Dist.DEDICATED_SERVER, Files.createTempDirectory("villagelife-server"));
        assertTrue(Files.exists(mod.getConfigs().get(0).getFullPath()));
        assertTrue(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.isPresent());
        assertNull(EntityRenderers.createRenderer(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get()));
        assertTrue(ConfigScreenHandler.getScreenFactoryFor(mod, null).isEmpty());
    }
}
