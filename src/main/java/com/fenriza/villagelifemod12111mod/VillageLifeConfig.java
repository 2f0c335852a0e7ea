/*
 * Holds the mod's settings as a ForgeConfigSpec built once in a static block, plus plain static
 * fields that gameplay code reads directly, such as the pressure plate check on each villager
 * tick. refresh copies every spec value into those fields. The nested ConfigGui lists four
 * categories whose keys match the spec section names. Each category opens a CategoryScreen that
 * edits one section with -/+ boxes: every change is written to the spec, saved, and applied to the
 * matching runtime field at once. Pressing Done on a category screen runs refresh before going
 * back.
 */
package com.fenriza.villagelifemod12111mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Centralized config for VillageLife Plus Mod using Forge config system
 */
public class VillageLifeConfig {

    /**
     * Complete spec produced by builder.build at the end of the static block; every value handle
     * below belongs to it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Handles for the qol_module section, read and written through get, set and save.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_GATE_OPENING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SMART_GATE_CLOSING;
    public static final ForgeConfigSpec.BooleanValue AVOID_PRESSURE_PLATES;

    /**
     * Handles for the modules section; VILLAGER_PERSONAL_SPACE alone lives in the personal_space
     * section.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CUSTOM_GOLEM;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VILLAGER_DISTRESS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VILLAGER_REPOPULATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VILLAGER_INVENTORY;
    public static final ForgeConfigSpec.DoubleValue VILLAGER_PERSONAL_SPACE;

    /**
     * Handles for the debug section of client overlay toggles.
     */
    public static final ForgeConfigSpec.BooleanValue SHOW_VISUALIZATIONS;
    public static final ForgeConfigSpec.BooleanValue SHOW_PERSONAL_SPACE;
    public static final ForgeConfigSpec.BooleanValue SHOW_GOLEM_PATH;
    public static final ForgeConfigSpec.BooleanValue SHOW_HEIGHT_MAP;
    public static final ForgeConfigSpec.BooleanValue SHOW_PATH_LINES;
    public static final ForgeConfigSpec.BooleanValue SHOW_DEBUG_VISUALIZERS;

    // Cached runtime values — filled from the spec by refresh()
    public static boolean enableGateOpening = true;
    /**
     * Each default equals the matching spec default, so code reading these fields before the first
     * refresh sees what a fresh config file would hold.
     */
    public static boolean enableSmartGateClosing = true;
    public static boolean avoidPressurePlates = true;
    public static boolean enableCustomGolem = true;
    public static boolean enableVillagerDistress = true;
    public static boolean enableVillagerRepopulation = true;
    public static boolean enableVillagerInventory = true;
    /**
     * The GUI clamps this to 0.8..4.0 before storing it.
     */
    public static double villagerPersonalSpace = 4.0;
    /**
     * Debug defaults mirror the spec: only showGolemPath and showDebugVisualizers start true.
     */
    public static boolean showVisualizations = false;
    public static boolean showPersonalSpace = false;
    public static boolean showGolemPath = true;
    public static boolean showHeightMap = false;
    public static boolean showPathLines = false;
    public static boolean showDebugVisualizers = true;

    static {
        // Each push opens a named section and each pop closes it. The four section names are the
        // same strings ConfigGui.CATEGORIES switches on, so renaming a section means changing both
        // places.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("Quality of Life improvements for villagers").push("qol_module");
        ENABLE_GATE_OPENING = builder
                .comment("Allow villagers to open fence gates")
                .define("enableGateOpening", true);
        ENABLE_SMART_GATE_CLOSING = builder
                .comment("Automatically close gates after villagers pass through and fix abandoned open gates")
                .define("enableSmartGateClosing", true);
        AVOID_PRESSURE_PLATES = builder
                .comment("Prevent villagers from stepping on pressure plates when wandering")
                .define("avoidPressurePlates", true);
        builder.pop();

        builder.comment("Core mod modules — enable or disable entire systems").push("modules");
        ENABLE_CUSTOM_GOLEM = builder
                .comment("Replace vanilla iron golems with custom golems (1000 HP, A* pathfinding, distress AI)")
                .define("enableCustomGolem", true);
        ENABLE_VILLAGER_DISTRESS = builder
                .comment("Villagers call nearby golems for help when attacked")
                .define("enableVillagerDistress", true);
        ENABLE_VILLAGER_REPOPULATION = builder
                .comment("Automatically spawn new villagers when village population drops below 2")
                .define("enableVillagerRepopulation", true);
        ENABLE_VILLAGER_INVENTORY = builder
                .comment("Villagers have a 9-slot food inventory and eat food to heal")
                .define("enableVillagerInventory", true);
        builder.pop();

        builder.comment("Control villager spacing and collision").push("personal_space");
        VILLAGER_PERSONAL_SPACE = builder
                .comment("Minimum distance villagers maintain from each other (in blocks)")
                .defineInRange("villagerPersonalSpace", 4.0, 0.8, 4.0);
        builder.pop();

        builder.comment("Client-side debug overlays. Toggle these, then re-enter the world to apply.").push("debug");
        SHOW_VISUALIZATIONS = builder
                .comment("Distress overlay (villagers calling for help)")
                .define("showVisualizations", false);
        SHOW_PERSONAL_SPACE = builder
                .comment("Villager personal-space rings")
                .define("showPersonalSpace", false);
        SHOW_GOLEM_PATH = builder
                .comment("Golem path lines")
                .define("showGolemPath", true);
        SHOW_HEIGHT_MAP = builder
                .comment("Golem heightmap scan")
                .define("showHeightMap", false);
        SHOW_PATH_LINES = builder
                .comment("Villager path lines")
                .define("showPathLines", false);
        SHOW_DEBUG_VISUALIZERS = builder
                .comment("Master gate for all debug overlays (set false for release)")
                .define("showDebugVisualizers", true);
        builder.pop();

        // Build runs last, after every section has been popped.
        SPEC = builder.build();
    }

    /** Pull current config values from ForgeConfigSpec into the runtime fields. */
    public static void refresh() {
        // Every field is overwritten from the spec, so a runtime value changed without going
        // through set is replaced here.
        enableGateOpening = ENABLE_GATE_OPENING.get();
        enableSmartGateClosing = ENABLE_SMART_GATE_CLOSING.get();
        avoidPressurePlates = AVOID_PRESSURE_PLATES.get();
        enableCustomGolem = ENABLE_CUSTOM_GOLEM.get();
        enableVillagerDistress = ENABLE_VILLAGER_DISTRESS.get();
        enableVillagerRepopulation = ENABLE_VILLAGER_REPOPULATION.get();
        enableVillagerInventory = ENABLE_VILLAGER_INVENTORY.get();
        villagerPersonalSpace = VILLAGER_PERSONAL_SPACE.get();
        showVisualizations = SHOW_VISUALIZATIONS.get();
        showPersonalSpace = SHOW_PERSONAL_SPACE.get();
        showGolemPath = SHOW_GOLEM_PATH.get();
        showHeightMap = SHOW_HEIGHT_MAP.get();
        showPathLines = SHOW_PATH_LINES.get();
        showDebugVisualizers = SHOW_DEBUG_VISUALIZERS.get();
    }

    /**
     * Two-level config GUI: click a category to open a list screen for that
     * category, where every setting can be adjusted with -/+ buttons. Changes
     * are written back to the ForgeConfigSpec and take effect immediately at
     * runtime. A client map close may be needed for boolean visualizer flags.
     */
    public static class ConfigGui extends Screen {
        /**
         * Screen that opened the config; onClose returns to it and Undo Changes passes it on to
         * the new instance.
         */
        private final Screen parent;

        public ConfigGui(Screen parent) {
            super(Component.literal("VillageLife Plus Configuration"));
            this.parent = parent;
        }

        /**
         * This order sets the top-to-bottom button order. Each string must match a case in
         * CategoryScreen.init, or the opened screen shows no rows.
         */
        private static final String[] CATEGORIES = {"qol_module", "modules", "personal_space", "debug"};

        @Override
        protected void init() {
            int buttonWidth = 200;
            int buttonHeight = 20;
            int startY = 40;
            int gap = 5;

            for (int i = 0; i < CATEGORIES.length; i++) {
                String cat = CATEGORIES[i];
                // Buttons sit 25 pixels apart (height 20 plus gap 5) starting at y 40: 40, 65, 90,
                // 115.
                int y = startY + i * (buttonHeight + gap);
                addRenderableWidget(makeButton(width / 2 - buttonWidth / 2, y, buttonWidth, buttonHeight, cat, () -> {
                    // Each category screen gets this ConfigGui as its parent, so its Done comes
                    // back here.
                    Minecraft.getInstance().setScreen(new CategoryScreen(this, cat));
                }));
            }

            // Done and Undo Changes sit side by side, each 98 wide, 29 pixels above the bottom
            // edge.
            addRenderableWidget(makeButton(width / 2 - 155, this.height - 29, 98, 20, "Done", this::onClose));
            // Replaces this screen with a new ConfigGui that keeps the same parent, after
            // re-reading the spec into the runtime fields.
            addRenderableWidget(makeButton(width / 2 - 45, this.height - 29, 98, 20, "Undo Changes", () -> {
                // Re-read the cached runtime values from the config spec
                VillageLifeConfig.refresh();
                // Re-open so buttons reflect persisted values
                Minecraft.getInstance().setScreen(new ConfigGui(parent));
            }));
        }

        private Button makeButton(int x, int y, int w, int h, String label, Runnable onClick) {
            // The press callback ignores the button itself and runs the given action.
            return Button.builder(Component.literal(label), b -> onClick.run()).bounds(x, y, w, h).build();
        }

        @Override
        public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
            super.render(gg, mouseX, mouseY, partialTick);
            gg.drawCenteredString(font, "VillageLife Plus Configuration", width / 2, 16, 0xFFFFFFFF);
            // Hint placed just below the last category button: 40 + 4 * 25 = 140 with four
            // categories, starting 90 pixels left of centre.
            gg.drawString(font, "Select a category to edit its settings", width / 2 - 90, 40 + CATEGORIES.length * 25, 0xFFAAAAAA);
        }

        @Override
        public void onClose() {
            // Returns to the screen that opened the config; used by Done and by Escape.
            Minecraft.getInstance().setScreen(parent);
        }

        // -------------------------------------------------------------------
        // Per-category sub-screen — all editing code lives here
        // -------------------------------------------------------------------

        public static class CategoryScreen extends Screen {
            /**
             * The ConfigGui to return to.
             */
            private final Screen parent;
            private final String category;
            /**
             * Rebuilt on each init; the i-th visible line shows rows.get(i + scrollOffset).
             */
            private final List<SettingRow> rows = new ArrayList<>();
            /**
             * Index of the first row shown. render and mouseClicked clamp it to maxScroll because
             * the window may have shrunk since the last scroll.
             */
            private int scrollOffset = 0;

            /**
             * One editable line: display supplies the current text, and decrease and increase run
             * for the - and + boxes.
             */
            private record SettingRow(String label, Supplier<String> display, Runnable decrease, Runnable increase) {}

            public CategoryScreen(Screen parent, String category) {
                super(Component.literal(category));
                this.parent = parent;
                this.category = category;
            }

            private Button makeButton(int x, int y, int w, int h, String label, Runnable onClick) {
                return Button.builder(Component.literal(label), b -> onClick.run()).bounds(x, y, w, h).build();
            }

            @Override
            protected void init() {
                // init runs again on resize, so the list is cleared to avoid duplicate rows.
                rows.clear();
                // An unknown category name leaves the list empty, with only Done on screen.
                switch (category) {
                    case "qol_module" -> {
                        addBoolRow("Enable Gate Opening", ENABLE_GATE_OPENING, v -> enableGateOpening = v);
                        addBoolRow("Enable Smart Gate Closing", ENABLE_SMART_GATE_CLOSING, v -> enableSmartGateClosing = v);
                        addBoolRow("Avoid Pressure Plates", AVOID_PRESSURE_PLATES, v -> avoidPressurePlates = v);
                    }
                    case "modules" -> {
                        addBoolRow("Custom Golem", ENABLE_CUSTOM_GOLEM, v -> enableCustomGolem = v);
                        addBoolRow("Villager Distress", ENABLE_VILLAGER_DISTRESS, v -> enableVillagerDistress = v);
                        addBoolRow("Villager Repopulation", ENABLE_VILLAGER_REPOPULATION, v -> enableVillagerRepopulation = v);
                        addBoolRow("Villager Inventory", ENABLE_VILLAGER_INVENTORY, v -> enableVillagerInventory = v);
                    }
                    case "personal_space" -> {
                        // Steps of 0.1 within 0.8 and 4.0, the same bounds as the spec.
                        addDoubleRow("Villager Personal Space", VILLAGER_PERSONAL_SPACE, v -> villagerPersonalSpace = v, 0.1, 0.8, 4.0);
                    }
                    case "debug" -> {
                        addBoolRow("Show Visualizations", SHOW_VISUALIZATIONS, v -> showVisualizations = v);
                        addBoolRow("Show Personal Space", SHOW_PERSONAL_SPACE, v -> showPersonalSpace = v);
                        addBoolRow("Show Golem Path", SHOW_GOLEM_PATH, v -> showGolemPath = v);
                        addBoolRow("Show Height Map", SHOW_HEIGHT_MAP, v -> showHeightMap = v);
                        addBoolRow("Show Path Lines", SHOW_PATH_LINES, v -> showPathLines = v);
                        addBoolRow("Show Debug Visualizers", SHOW_DEBUG_VISUALIZERS, v -> showDebugVisualizers = v);
                    }
                }

                int buttonWidth = 200;
                // Done refreshes all runtime fields from the spec before returning.
                addRenderableWidget(makeButton(width / 2 - buttonWidth / 2, this.height - 29, buttonWidth, 20, "Done", () -> {
                    VillageLifeConfig.refresh();
                    Minecraft.getInstance().setScreen(parent);
                }));
            }

            private void addDoubleRow(String label, ForgeConfigSpec.DoubleValue value,
                                      DoubleConsumer runtimeSetter,
                                      double step, double min, double max) {
                rows.add(new SettingRow(
                        label,
                        () -> String.format("%.2f", value.get()),
                        () -> {
                            // Clamped step down: 0.85 - 0.1 = 0.75 becomes 0.8.
                            double v = Math.max(min, value.get() - step);
                            // set and save write the change to the config file at once; then the
                            // runtime field is updated so running code sees it without a refresh.
                            value.set(v);
                            value.save();
                            runtimeSetter.accept(v);
                        },
                        () -> {
                            // Clamped step up: 3.95 + 0.1 = 4.05 becomes 4.0.
                            double v = Math.min(max, value.get() + step);
                            value.set(v);
                            value.save();
                            runtimeSetter.accept(v);
                        }
                ));
            }

            private void addBoolRow(String label, ForgeConfigSpec.BooleanValue value,
                                    Consumer<Boolean> runtimeSetter) {
                rows.add(new SettingRow(
                        label,
                        () -> value.get() ? "true" : "false",
                        () -> {
                            // Both - and + flip the value, so either box toggles it.
                            boolean v = !value.get();
                            value.set(v);
                            value.save();
                            runtimeSetter.accept(v);
                        },
                        () -> {
                            boolean v = !value.get();
                            value.set(v);
                            value.save();
                            runtimeSetter.accept(v);
                        }
                ));
            }

            private int maxScroll() {
                // Rows fit in the height minus 40 at the top and 40 at the bottom, at 16 pixels
                // each, with at least one. A 240-pixel screen fits 10, so the 6 debug rows give
                // maxScroll 0 and a 12-row list would give 2.
                int available = Math.max(1, (this.height - 40 - 40) / 16);
                return Math.max(0, rows.size() - available);
            }

            @Override
            public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
                super.render(gg, mouseX, mouseY, partialTick);
                gg.drawCenteredString(font, category, width / 2, 16, 0xFFFFFFFF);

                scrollOffset = Math.min(scrollOffset, maxScroll());
                // Either the rows left after the offset or as many as fit, whichever is smaller;
                // unlike maxScroll this has no minimum of one, so a very short window shows no
                // rows.
                int visible = Math.min(rows.size() - scrollOffset, (this.height - 40 - 40) / 16);
                for (int i = 0; i < visible; i++) {
                    SettingRow row = rows.get(i + scrollOffset);
                    // Row i sits at y 40 + 16i, with its text drawn 4 pixels lower.
                    int y = 40 + i * 16;
                    gg.drawString(font, row.label(), 12, y + 4, 0xFFFFFFFF);
                    gg.drawString(font, row.display().get(), 150, y + 4, 0xFF55FFFF);

                    // The - and + boxes are painted rectangles, not widgets; mouseClicked tests
                    // the same x ranges.
                    gg.fill(width - 56, y + 2, width - 44, y + 14, 0xFF555555);
                    gg.drawCenteredString(font, "-", width - 50, y + 4, 0xFFFFFFFF);

                    gg.fill(width - 20, y + 2, width - 8, y + 14, 0xFF555555);
                    gg.drawCenteredString(font, "+", width - 14, y + 4, 0xFFFFFFFF);
                }

                gg.drawString(font, "Use the - / + buttons to edit values (saved automatically)", 8, this.height - 14, 0xFFAAAAAA);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean repeat) {
                // Only the left button (0) edits values; other buttons fall through to the default
                // handling.
                if (event.button() != 0) return super.mouseClicked(event, repeat);

                double mx = event.x();
                double my = event.y();
                // Offset and visible count are recomputed exactly as in render, so hits line up
                // with the drawn rows.
                scrollOffset = Math.min(scrollOffset, maxScroll());
                int visible = Math.min(rows.size() - scrollOffset, (this.height - 40 - 40) / 16);

                for (int i = 0; i < visible; i++) {
                    SettingRow row = rows.get(i + scrollOffset);
                    int y = 40 + i * 16;
                    // The hit band covers the full 16-pixel row, taller than the 12-pixel painted
                    // box; a y exactly on a shared edge matches the upper row first.
                    if (my >= y && my <= y + 16) {
                        if (mx >= width - 56 && mx <= width - 44) {
                            row.decrease().run();
                            return true;
                        }
                        if (mx >= width - 20 && mx <= width - 8) {
                            row.increase().run();
                            return true;
                        }
                    }
                }
                // Clicks outside any box fall through, so the Done button still receives them.
                return super.mouseClicked(event, repeat);
            }

            @Override
            public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
                // Positive deltaY scrolls one row toward the top; zero or negative moves one row
                // down, capped at maxScroll.
                if (deltaY > 0) {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                } else {
                    scrollOffset = Math.min(maxScroll(), scrollOffset + 1);
                }
                // Reports every scroll as handled.
                return true;
            }

            @Override
            public void onClose() {
                // Returns to the parent without refresh; each edit has already set its runtime
                // field.
                Minecraft.getInstance().setScreen(parent);
            }
        }
    }
}
