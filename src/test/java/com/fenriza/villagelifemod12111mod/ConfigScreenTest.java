/*
 * Drives the config screen through a client joined to a TestWorld: it opens the screen the way the
 * mods list does, enters category screens by clicking the centre of their drawn labels, and edits
 * rows by clicking the "-" and "+" texts drawn on the row's line. Positions come from rendering
 * the current screen into a fresh GuiGraphics and reading back its text draws, so each helper
 * re-renders and always reflects the latest scroll and size. Every edit is checked in three
 * places: the static cached field, the ForgeConfigSpec value and the TOML file parsed again from
 * disk. The BeforeEach resets personal space to 4.0 in both spec and cache so no test inherits
 * another's value.
 */
package com.fenriza.villagelifemod12111mod;

import static com.fenriza.villagelifemod12111mod.VillageLifeConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;

/** Job 3: the config screen opened from the mods list, its category rows, clicks, wheel and exits. */
class ConfigScreenTest {
    /** The boolean rows' labels and spec values; each cached field is named as the file's key. */
    private static final String[] LABELS = {"Enable Gate Opening", "Enable Smart Gate Closing", "Avoid Pressure Plates",
            "Custom Golem", "Villager Distress", "Villager Repopulation", "Villager Inventory", "Show Visualizations",
            "Show Personal Space", "Show Golem Path", "Show Height Map", "Show Path Lines", "Show Debug Visualizers"};
    /**
     * Index i pairs with LABELS[i]; snapshot and the per-row loop rely on that order, and on each
     * spec path having two parts: the category name, then a key that also names a public static
     * field.
     */
    private static final List<ForgeConfigSpec.BooleanValue> SPECS = List.of(ENABLE_GATE_OPENING, ENABLE_SMART_GATE_CLOSING,
            AVOID_PRESSURE_PLATES, ENABLE_CUSTOM_GOLEM, ENABLE_VILLAGER_DISTRESS, ENABLE_VILLAGER_REPOPULATION,
            ENABLE_VILLAGER_INVENTORY, SHOW_VISUALIZATIONS, SHOW_PERSONAL_SPACE, SHOW_GOLEM_PATH, SHOW_HEIGHT_MAP,
            SHOW_PATH_LINES, SHOW_DEBUG_VISUALIZERS);

    /**
     * Instance fields, so each test method gets its own world, player and client.
     */
    private final TestWorld world = new TestWorld();
    private final Minecraft mc = world.join(world.player(0, 64, 0));
    /**
     * A bare parent screen, kept so tests can check that leaving the config GUI returns to this
     * exact instance.
     */
    private final Screen modList = new Screen(Component.literal("Mods")) {};

    @BeforeEach
    void startFromTheSavedFile() {
        VILLAGER_PERSONAL_SPACE.set(4.0);
        // Copies the spec value into the cached fields so both agree before each test.
        VillageLifeConfig.refresh();
    }

    /** What the mods list's config button does. */
    private Screen openFromModList() {
        // The parent is made current first; the factory is then handed that same screen as the one
        // to return to.
        mc.setScreen(modList);
        mc.setScreen(ConfigScreenHandler.getScreenFactoryFor(TestWorld.MOD, modList).orElseThrow());
        return mc.screen;
    }

    private List<GuiGraphics.Drawn> texts() {
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0);
        // Only text draws are kept: labels, button captions, row values and the "-" and "+" signs.
        return g.drawn().stream().filter(d -> d.kind().equals("text")).toList();
    }

    private List<String> labels() {
        return texts().stream().map(GuiGraphics.Drawn::text).toList();
    }

    private GuiGraphics.Drawn text(String s) {
        // The first match wins; orElseThrow fails the test when a label is not drawn, for instance
        // when it has scrolled out of view.
        return texts().stream().filter(d -> d.text().equals(s)).findFirst().orElseThrow();
    }

    private boolean click(double x, double y, int button) {
        // Returns whether the screen consumed the click, which the row and box tests assert.
        return mc.screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0)), false);
    }

    private void press(String label) {
        GuiGraphics.Drawn d = text(label);
        // Clicks the centre of the label's drawn box, which is how category and Done buttons are
        // pressed.
        click((d.x() + d.x2()) / 2.0, (d.y() + d.y2()) / 2.0, 0);
    }

    /** Clicks the "-" or "+" drawn on the same line as the row's label. */
    private void row(String label, String sign) {
        int y = text(label).y();
        // The sign is matched by the same top y as the label, so it picks the button on that row
        // and not one on another row.
        GuiGraphics.Drawn b = texts().stream().filter(d -> d.text().equals(sign) && d.y() == y).findFirst().orElseThrow();
        // Clicks 4 below the row's text top, inside the button box, and asserts the screen
        // consumed it.
        assertTrue(click((b.x() + b.x2()) / 2.0, y + 4, 0));
    }

    /** The cached field, the spec and the saved file all hold the value. */
    private static void assertSpace(double expected) throws Exception {
        // A tolerance of 1e-9 is used because repeated 0.1 steps in doubles are not exact, for
        // example 4.0 - 0.1 gives 3.9 only approximately.
        assertEquals(expected, villagerPersonalSpace, 1e-9);
        assertEquals(expected, VILLAGER_PERSONAL_SPACE.get(), 1e-9);
        // The file is parsed again rather than searched as text, reading the value under the
        // personal_space section.
        assertEquals(expected, new TomlParser().parse(Files.readString(TestWorld.configFile()))
                .<Number>get("personal_space.villagerPersonalSpace").doubleValue(), 1e-9);
    }

    private static String snapshot() throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < LABELS.length; i++) {
            // Appends two digits per setting, spec then cached field, so 13 settings give 26
            // characters; the field is looked up by the path's key through reflection.
            s.append(SPECS.get(i).get() ? 1 : 0).append(VillageLifeConfig.class.getField(SPECS.get(i).getPath().get(1)).getBoolean(null) ? 1 : 0);
        }
        return s.toString();
    }

    @Test
    void configButtonOpensCategoriesWhoseRowsEditSpecFileAndCache() throws Exception {
        assertInstanceOf(VillageLifeConfig.ConfigGui.class, openFromModList());
        // The top level lists the four categories plus Done and Undo Changes.
        assertTrue(labels().containsAll(List.of("qol_module", "modules", "personal_space", "debug", "Done", "Undo Changes")));

        press("personal_space");
        assertInstanceOf(VillageLifeConfig.ConfigGui.CategoryScreen.class, mc.screen);
        assertTrue(labels().containsAll(List.of("Villager Personal Space", String.format("%.2f", 4.0))));
        // One "-" lowers 4.0 to 3.9, so the step is 0.1.
        row("Villager Personal Space", "-");
        assertSpace(3.9);
        assertTrue(labels().contains(String.format("%.2f", 3.9)));
        // Forty more presses would reach -0.1, but the value stops at 0.8: 3.9 minus 31 steps
        // gives 0.8, and the remaining presses leave it there.
        for (int i = 0; i < 40; i++) row("Villager Personal Space", "-");
        assertSpace(0.8);

        press("Done");
        assertInstanceOf(VillageLifeConfig.ConfigGui.class, mc.screen);
        press("debug");
        boolean before = showHeightMap;
        // On a boolean row "+" inverts the value and "-" inverts it again, so either sign toggles
        // it.
        row("Show Height Map", "+");
        assertEquals(!before, showHeightMap);
        assertEquals(!before, SHOW_HEIGHT_MAP.get());
        row("Show Height Map", "-");
        assertEquals(before, showHeightMap);
        assertEquals(before, SHOW_HEIGHT_MAP.get());
        press("Done");
        assertInstanceOf(VillageLifeConfig.ConfigGui.class, mc.screen);
        // Escape on the top-level screen returns to the very parent instance passed to the
        // factory.
        mc.screen.keyPressed(Screen.KEY_ESCAPE);
        assertSame(modList, mc.screen);
    }

    @Test
    void doubleRowStopsAtTheTopAndEachBooleanRowWritesOnlyItsOwnSetting() throws Exception {
        openFromModList();
        press("personal_space");
        // At 4.0 "+" changes nothing, so 4.0 is the upper bound; a "-" followed by a "+" returns
        // exactly to it.
        row("Villager Personal Space", "+");
        assertSpace(4.0);
        row("Villager Personal Space", "-");
        row("Villager Personal Space", "+");
        assertSpace(4.0);
        // Escape goes back to the top-level GUI, which the loop below needs in order to press each
        // category.
        mc.screen.keyPressed(Screen.KEY_ESCAPE);

        for (String category : List.of("qol_module", "modules", "debug")) {
            press(category);
            for (int i = 0; i < LABELS.length; i++) {
                // Only settings whose path begins with this category have rows on its screen.
                if (!SPECS.get(i).getPath().get(0).equals(category)) continue;
                char[] expected = snapshot().toCharArray();
                char flipped = expected[2 * i] == '1' ? '0' : '1';
                // Both digits of setting i, its spec and its cached field, flip together while
                // every other pair must stay as it was.
                expected[2 * i] = expected[2 * i + 1] = flipped;
                // Even indices press "-" and odd ones press "+", so both signs get exercised
                // across the rows.
                row(LABELS[i], i % 2 == 0 ? "-" : "+");
                assertEquals(new String(expected), snapshot(), SPECS.get(i).getPath().toString());
                // The file must now hold this key written with the new boolean.
                assertTrue(Files.readString(TestWorld.configFile()).contains(SPECS.get(i).getPath().get(1) + " = " + (flipped == '1')));
            }
            press("Done");
        }
    }

    @Test
    void onlyLeftClicksInsideTheInclusiveBoxesEditARow() throws Exception {
        openFromModList();
        press("debug");
        int w = mc.screen.width;
        String start = snapshot();
        // row 0 spans y 40..56, row 1 y 56..72; "-" spans x w-56..w-44, "+" x w-20..w-8
        for (double[] m : new double[][] {{w - 57, 48}, {w - 43, 48}, {w - 32, 48}, {w - 21, 48}, {w - 7, 48}, {w - 50, 39}, {w - 50, 137}}) {
            assertFalse(click(m[0], m[1], 0), m[0] + "," + m[1]);
        }
        // Button 1 inside the "-" box is ignored; only button 0 edits.
        assertFalse(click(w - 50, 48, 1));
        assertEquals(start, snapshot());

        boolean visualizations = showVisualizations, personal = showPersonalSpace;
        // The top-left corner of row 0's "-" counts as inside the box.
        assertTrue(click(w - 56, 40, 0));
        assertEquals(!visualizations, showVisualizations);
        // y 56 is the shared edge of rows 0 and 1, and it toggles row 0 back rather than row 1.
        assertTrue(click(w - 8, 56, 0));
        assertEquals(visualizations, showVisualizations);
        assertEquals(personal, showPersonalSpace);
        // The right edge of row 1's "-" and, below, the left edge and bottom of its "+" are both
        // inclusive.
        assertTrue(click(w - 44, 57, 0));
        assertEquals(!personal, showPersonalSpace);
        assertTrue(click(w - 20, 72, 0));
        assertEquals(personal, showPersonalSpace);
    }

    @Test
    void wheelScrollsOnlyAsFarAsRowsOverflowTheWindow() {
        openFromModList();
        press("debug");
        // At full size all six rows fit, so the scroll is consumed but the first row stays the
        // same.
        assertTrue(mc.screen.mouseScrolled(0, 0, 0, -1));
        assertEquals("Show Visualizations", firstRow());

        mc.screen.init(427, 120); // the window shrinks: two rows fit
        // With two rows visible the largest offset is 6 - 2 = 4, so six scrolls stop at row index
        // 4, Show Path Lines, leaving rows 4 and 5 drawn.
        for (int i = 0; i < 6; i++) assertTrue(mc.screen.mouseScrolled(0, 0, 0, -1));
        assertEquals("Show Path Lines", firstRow());
        assertTrue(labels().contains("Show Debug Visualizers"));
        assertFalse(labels().contains("Show Height Map"));
        boolean pathLines = showPathLines;
        // A click on a scrolled row edits the row drawn there, not the one at that index before
        // scrolling.
        row("Show Path Lines", "-");
        assertEquals(!pathLines, showPathLines);
        mc.screen.mouseScrolled(0, 0, 0, 1);
        assertEquals("Show Height Map", firstRow());
        // Returning to the top takes three of these nine scrolls; the rest are still reported as
        // handled.
        for (int i = 0; i < 9; i++) assertTrue(mc.screen.mouseScrolled(0, 0, 0, 1));
        assertEquals("Show Visualizations", firstRow());

        for (int i = 0; i < 6; i++) mc.screen.mouseScrolled(0, 0, 0, -1);
        // Growing the window after scrolling down clamps the offset back to 0.
        mc.screen.init(427, 240); // the window grows back: all rows fit again
        assertEquals("Show Visualizations", firstRow());
        assertTrue(labels().contains("Show Debug Visualizers"));
    }

    private String firstRow() {
        // The first row's label is drawn at x 12, y 44, that is 4 below the row's top at y 40.
        return texts().stream().filter(d -> d.x() == 12 && d.y() == 44).findFirst().orElseThrow().text();
    }

    @Test
    void doneAndUndoRereadTheSpecWhileEscapeKeepsTheCachedFields() {
        Screen gui = openFromModList();
        press("modules");
        // The cached field alone is made to differ from the spec.
        enableVillagerInventory = !ENABLE_VILLAGER_INVENTORY.get();
        // Escape from a category keeps the mismatch: the cache is not re-read.
        mc.screen.keyPressed(Screen.KEY_ESCAPE);
        assertSame(gui, mc.screen);
        assertNotEquals(ENABLE_VILLAGER_INVENTORY.get(), enableVillagerInventory);

        press("modules");
        // Done from a category re-reads the spec into the cache and returns to the same top-level
        // instance.
        press("Done");
        assertSame(gui, mc.screen);
        assertEquals(ENABLE_VILLAGER_INVENTORY.get(), enableVillagerInventory);

        enableVillagerInventory = !ENABLE_VILLAGER_INVENTORY.get();
        // Undo Changes also re-reads the spec but replaces the screen with a new top-level GUI.
        press("Undo Changes");
        assertEquals(ENABLE_VILLAGER_INVENTORY.get(), enableVillagerInventory);
        assertInstanceOf(VillageLifeConfig.ConfigGui.class, mc.screen);
        assertNotSame(gui, mc.screen);
        // That new GUI still returns to the original parent, so the parent carries over.
        press("Done");
        assertSame(modList, mc.screen);
    }
}
