/*
 * Checks what loading the mod on the client dist produces: a common config file with a
 * personal_space section, the golem entity type and villager inventory menu registered under the
 * fenriza namespace, the golem's attribute values, a load message on standard error, and the
 * client renderer and config screen hookups. The @BeforeAll hook captures standard error around
 * the first use of TestWorld.MOD, whose static initializer performs the load, and keeps that text
 * in log for the test.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.client.ConfigScreenHandler;

/** Job 1: loading the mod on the client dist. */
class ModLoadTest {
    private static String log;

    @BeforeAll
    static void load() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on so each write reaches the buffer at once, and the finally below puts the
        // real stream back even if loading throws.
        System.setErr(new PrintStream(captured, true));
        try {
            // Reading MOD forces TestWorld's class initialization, which loads the mod; the
            // returned id is not used.
            TestWorld.MOD.getModId();
        } finally {
            System.setErr(err);
        }
        log = captured.toString();
    }

    @Test
    void loadingRegistersConfigEntriesAttributesAndClientParts() throws Exception {
        String text = Files.readString(TestWorld.configFile());
        assertTrue(text.contains("[personal_space]"), text);
        // The config is expected under the temporary game folder's config directory with exactly
        // this file name.
        assertTrue(TestWorld.configFile().endsWith("config/fenriza-common.toml"));
        assertEquals(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get(),
                BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("fenriza", "custom_iron_golem")));
        assertEquals(VillagerInventory.VILLAGER_INVENTORY.get(),
                BuiltInRegistries.MENU.getValue(Identifier.fromNamespaceAndPath("fenriza", "villager_inventory")));

        // Created through the registered type on a fresh level, so the values below come from the
        // type's attribute setup, with current health starting at the maximum.
        CustomIronGolem golem = VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get().create(new TestWorld().level);
        assertEquals(1000.0, golem.getMaxHealth());
        assertEquals(1000.0, golem.getHealth());
        assertEquals(32.0, golem.getAttributeValue(Attributes.FOLLOW_RANGE));
        assertEquals(15.0, golem.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertEquals(1.0, golem.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));

        assertTrue(log.contains("VillageLife Plus Mod v1.1.0 loaded!"), "log was: " + log);
        assertInstanceOf(IronGolemRenderer.class, EntityRenderers.createRenderer(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get()));
        assertInstanceOf(VillageLifeConfig.ConfigGui.class,
                ConfigScreenHandler.getScreenFactoryFor(TestWorld.MOD, null).orElseThrow());
    }
}
