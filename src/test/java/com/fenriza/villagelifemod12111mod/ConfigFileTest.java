/*
 * Tests the mod's config file on disk: the first load writes the expected sections, comments and
 * defaults, and editing the file and asking the loader to reload updates the static cached fields
 * in VillageLifeConfig, which in turn change game behaviour. FIRST_LOAD is read once during class
 * initialisation, before any test edits the file, so the defaults check does not depend on test
 * order. Every test shares the one file and edit rewrites it in place, so a later test sees values
 * an earlier test left behind.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/** Job 2: the config file, its reload, and the behaviour following it. */
class ConfigFileTest {
    /**
     * The single config file that every test in this class reads and rewrites.
     */
    private static final Path FILE = TestWorld.configFile();
    /**
     * Filled during static initialisation, which runs before any test method calls edit, so it
     * holds the text exactly as first written.
     */
    private static final String FIRST_LOAD = read();

    private static String read() {
        try {
            return Files.readString(FILE);
        } catch (Exception e) {
            // Wrapped as an unchecked exception so the method can be used in a static field
            // initialiser.
            throw new IllegalStateException(e);
        }
    }

    private static void edit(String from, String to) throws Exception {
        String text = Files.readString(FILE);
        // Fails with the missing text as the message, so a test whose search string no longer
        // matches stops here instead of writing an unchanged file and reloading nothing.
        assertTrue(text.contains(from), from);
        Files.writeString(FILE, text.replace(from, to));
        // Pushes the modification time 2000 ms past its current value so the rewritten file reads
        // as strictly newer even if the write landed within the same clock tick as the previous
        // one.
        Files.setLastModifiedTime(FILE, FileTime.fromMillis(Files.getLastModifiedTime(FILE).toMillis() + 2000));
        ModLoader.reloadChangedConfigs();
    }

    @Test
    void firstLoadWritesSectionsCommentsAndDefaults() {
        String text = FIRST_LOAD;
        for (String section : new String[] {"[qol_module]", "[modules]", "[personal_space]", "[debug]"}) {
            assertTrue(text.contains(section), section);
        }
        assertTrue(text.contains("#Allow villagers to open fence gates"));
        assertTrue(text.contains("#Master gate for all debug overlays (set false for release)"));
        assertTrue(text.contains("villagerPersonalSpace = 4.0"));
        assertTrue(text.contains("showGolemPath = true"));
        assertTrue(text.contains("showVisualizations = false"));
    }

    @Test
    void reloadRefreshesCachedFlagsAndRepopulationStops() throws Exception {
        // Each edit triggers its own reload; the asserts below read the cached statics, not the
        // spec.
        edit("enableVillagerRepopulation = true", "enableVillagerRepopulation = false");
        edit("villagerPersonalSpace = 4.0", "villagerPersonalSpace = 2.5");
        assertFalse(VillageLifeConfig.enableVillagerRepopulation);
        assertEquals(2.5, VillageLifeConfig.villagerPersonalSpace);

        TestWorld world = new TestWorld();
        world.set(0, 64, 0, Blocks.RED_BED);
        Villager villager = world.spawn(EntityType.VILLAGER, 3.5, 64, 3.5);
        villager.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(Level.OVERWORLD, new BlockPos(0, 64, 0)));
        ServerPlayer player = world.player(2.5, 64, 2.5);
        // With repopulation off, 800 ticks beside a villager whose home is the bed bring the
        // player no message.
        world.tick(800);
        assertTrue(player.getReceivedMessages().isEmpty());

        // Re-enabling it through the file alone, on the same world, brings the arrival message
        // within 400 more ticks.
        edit("enableVillagerRepopulation = false", "enableVillagerRepopulation = true");
        world.tick(400);
        assertEquals("A villager was spotted nearby and will be arriving soon!", player.getReceivedMessages().get(0).getString());
    }

    @Test
    void outOfRangePersonalSpaceIsCorrectedToItsDefault() throws Exception {
        // The search string is built from the current spec value because another test in this
        // class may already have changed it, for example to 2.5; 9.0 lies outside the allowed
        // range, so both the cached field and the saved file return to the default 4.0.
        edit("villagerPersonalSpace = " + VillageLifeConfig.VILLAGER_PERSONAL_SPACE.get(), "villagerPersonalSpace = 9.0");
        assertEquals(4.0, VillageLifeConfig.villagerPersonalSpace);
        assertTrue(Files.readString(FILE).contains("villagerPersonalSpace = 4.0"));
    }

    @Test
    void onlyThisSpecsEventsRefreshTheCache() {
        ForgeConfigSpec other = new ForgeConfigSpec.Builder().build();
        // Cleared directly so that any refresh from the spec becomes visible as a return to true.
        VillageLifeConfig.enableGateOpening = false;
        // A Reloading event carrying a ModConfig that wraps a different, empty spec is posted on
        // this mod's own bus, yet it must leave the cached field as it is.
        TestWorld.MOD.getModBusGroup().post(new ModConfigEvent.Reloading(new ModConfig(ModConfig.Type.CLIENT, other, TestWorld.MOD)));
        assertFalse(VillageLifeConfig.enableGateOpening);
        TestWorld.MOD.getModBusGroup().post(new ModConfigEvent.Reloading(TestWorld.MOD.getConfigs().get(0)));
        assertTrue(VillageLifeConfig.enableGateOpening);
    }
}
