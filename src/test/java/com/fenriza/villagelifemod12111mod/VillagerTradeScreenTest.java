/*
 * Tests the mod's villager trade screen from the player's right-click to the finished trade. Each
 * test builds a TestWorld with a server player, spawns a villager with the given offers and opens
 * the screen with a client joined. It then reads what the screen draws into a recording
 * GuiGraphics at positions relative to the panel's corner (L, T). Clicks go through the screen,
 * and the world ticks once after each so that the server can answer. sendTrade skips the screen
 * and sends the trade button straight to the server, to show that the server refuses trades on its
 * own.
 */
package com.fenriza.villagelifemod12111mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

/** Job 14: the mod's trade screen opened by interacting with a villager. */
class VillagerTradeScreenTest {
    /**
     * Top-left corner of a 196 by 212 panel centred on the GUI; every relX/relY in the helpers is
     * added to it.
     */
    static final int L = (Minecraft.GUI_WIDTH - 196) / 2, T = (Minecraft.GUI_HEIGHT - 212) / 2;
    /**
     * ARGB colours of the Trade label in these tests: green when the trade can go ahead, grey
     * while a cost is unmet, red when the offer is out of stock.
     */
    static final int GREEN = 0xFF80FF20, GREY = 0xFFAAAAAA, RED = 0xFFFF4444;

    final TestWorld w = new TestWorld();
    /**
     * The player stands two blocks from Bob at x 0.5, within reach; the last shift-click test
     * moves it to x 12.5 to break that.
     */
    final ServerPlayer p = w.player(2.5, 64, 0.5);
    Villager v;
    VillagerInventory.VillagerInventoryGui screen;

    static MerchantOffer offer(Item a, int na, Item b, int nb, Item r, int nr, int uses, int max) {
        // A null second item gives an offer with one cost; uses and max are the offer's starting
        // use count and its limit, so uses equal to max arrives used up.
        return new MerchantOffer(new ItemCost(a, na), b == null ? Optional.empty() : Optional.of(new ItemCost(b, nb)),
                new ItemStack(r, nr), uses, max, 1);
    }

    /** A villager named Bob with the offers; the player right-clicks it with a client joined. */
    void open(MerchantOffer... offers) {
        // A test may call bob first, so that Bob can pick up items before the screen opens; open
        // then reuses that villager and ignores its own arguments.
        if (v == null) bob(offers);
        w.join(p);
        // interactOn must return true, which shows the mod took the interaction.
        assertTrue(p.interactOn(v), "the mod takes the interaction");
        // One tick lets the opened menu reach the client, whose screen is then checked.
        w.tick(1);
        screen = assertInstanceOf(VillagerInventory.VillagerInventoryGui.class, w.client.screen);
    }

    void bob(MerchantOffer... offers) {
        v = w.spawn(EntityType.VILLAGER, 0.5, 64, 0.5);
        v.setCustomName(Component.literal("Bob"));
        v.getOffers().addAll(List.of(offers));
    }

    /**
     * setItem replaces whatever was in the slot rather than adding to it.
     */
    void give(int slot, Item item, int n) {
        p.getInventory().setItem(slot, new ItemStack(item, n));
    }

    /**
     * Returns every draw call of one frame, with the mouse placed at the given panel-relative
     * point.
     */
    List<GuiGraphics.Drawn> render(int relX, int relY) {
        GuiGraphics g = new GuiGraphics();
        screen.render(g, L + relX, T + relY, 0);
        return g.drawn();
    }

    List<String> texts() {
        return render(0, 0).stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    /**
     * Finds the Trade label: the first text on row T + 76 right of L + 100, the row of the button
     * that click(150, 80) presses.
     */
    int tradeColor() {
        return render(0, 0).stream().filter(d -> d.kind().equals("text") && d.y() == T + 76 && d.x() >= L + 100)
                .findFirst().orElseThrow().color();
    }

    /**
     * Only an item drawn at exactly that point counts; if nothing is drawn there the result is an
     * empty stack.
     */
    ItemStack itemAt(int relX, int relY) {
        return render(0, 0).stream().filter(d -> d.kind().equals("item") && d.x() == L + relX && d.y() == T + relY)
                .map(GuiGraphics.Drawn::stack).findFirst().orElse(ItemStack.EMPTY);
    }

    void click(int relX, int relY, boolean shift) {
        // Button 0 is the left button; modifier 1 is shift. The tick lets the server apply the
        // menu click.
        screen.mouseClicked(new MouseButtonEvent(L + relX, T + relY, new MouseButtonInfo(0, shift ? 1 : 0)), false);
        w.tick(1);
    }

    void shiftHotbar(int i) {
        // Hotbar slots lie on row 195, 18 apart from x 9; for example, slot 2 is clicked at x 45.
        click(9 + i * 18, 195, true);
    }

    static int count(Inventory inv, Item item) {
        int n = 0;
        // Sums over all slots, so a stack split across slots counts as one total.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    /** The raw button packet, as a client that skips its own check would send it. */
    void sendTrade() {
        // Button id 0 asks for the trade even while the screen shows it refused.
        w.client.gameMode.handleInventoryButtonClick(w.client.player.containerMenu.containerId, 0);
        w.tick(1);
    }

    @Test
    void interactingOpensTheScreenWithOffersAndStoreAndTradesThroughIt() {
        // Items dropped at Bob's feet before he has offers; the 20 ticks below let him pick them
        // up into his store, drawn on row 92.
        w.level.addFreshEntity(new ItemEntity(w.level, 0.5, 64, 0.5, new ItemStack(Items.BREAD, 2)));
        w.level.addFreshEntity(new ItemEntity(w.level, 0.5, 64, 0.5, new ItemStack(Items.CARROT, 1)));
        bob(offer(Items.EMERALD, 2, null, 0, Items.BAKED_POTATO, 4, 0, 8),
                offer(Items.EMERALD, 3, null, 0, Items.ENCHANTED_BOOK, 1, 0, 12));
        give(0, Items.EMERALD, 5);
        w.tick(20); // picked up into the store
        open();

        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("Bob", "1/2", "Baked Potato", "Trade")), texts.toString());
        // Row 32 shows the current offer's cost, row 48 the two input slots at x 8 and 26, and x
        // 68 on row 48 the result.
        assertEquals("2 minecraft:emerald", itemAt(8, 32).toString());
        assertEquals("4 minecraft:baked_potato", itemAt(68, 48).toString());
        assertEquals("2 minecraft:bread", itemAt(8, 92).toString());
        assertEquals("1 minecraft:carrot", itemAt(26, 92).toString());

        click(70, 20, false); // >
        assertTrue(texts().containsAll(List.of("2/2", "Enchanted Book")), texts().toString());
        assertEquals("3 minecraft:emerald", itemAt(8, 32).toString());
        assertEquals(GREY, tradeColor());
        // Shift-clicking hotbar slot 0 moves all 5 emeralds into input A; the book costs 3, so the
        // label turns green.
        shiftHotbar(0);
        assertEquals("5 minecraft:emerald", itemAt(8, 48).toString());
        assertEquals(GREEN, tradeColor());
        click(150, 80, false); // Trade
        assertEquals(1, count(p.getInventory(), Items.ENCHANTED_BOOK));
        // Only the second offer, the one on screen, counts a use.
        assertEquals(1, v.getOffers().get(1).getUses());
        assertEquals(0, v.getOffers().get(0).getUses());
        // 5 emeralds put in, 3 paid, 2 left in the input.
        assertEquals("2 minecraft:emerald", itemAt(8, 48).toString());

        click(9, 93, false); // a stored slot cannot be taken from
        assertEquals("2 minecraft:bread", VillagerInventory.VillagerInventoryCapability.getInventory(v).getItem(0).toString());

        // 256 is GLFW's escape key; closing gives back the 2 leftover emeralds and ends Bob's
        // trading.
        assertTrue(screen.keyPressed(256));
        assertNull(w.client.screen);
        assertNull(p.containerMenu);
        assertEquals(2, count(p.getInventory(), Items.EMERALD), "leftover input given back");
        assertNull(v.getTradingPlayer(), "the villager no longer trades");
    }

    @Test
    void tradeIsRefusedUntilBothCostsAreMetInFull() {
        open(offer(Items.EMERALD, 2, Items.WHEAT, 3, Items.BREAD, 1, 0, 8));
        // Each cost is split over two slots, so each shift-click below moves in one part; the loop
        // checks that the button and the raw packet both refuse at each partial state.
        give(0, Items.EMERALD, 1);
        give(1, Items.EMERALD, 1);
        give(2, Items.WHEAT, 2);
        give(3, Items.WHEAT, 1);
        w.tick(1);
        String[] states = {"cost A short", "cost B missing", "cost B short"};
        for (int i = 0; i < 3; i++) {
            shiftHotbar(i);
            assertEquals(GREY, tradeColor(), states[i]);
            click(150, 80, false);
            sendTrade();
            assertEquals(0, count(p.getInventory(), Items.BREAD), states[i]);
        }
        shiftHotbar(3);
        assertEquals(GREEN, tradeColor());
        click(150, 80, false);
        assertEquals(1, count(p.getInventory(), Items.BREAD));
        // Exactly 2 emeralds and 3 wheat were put in and both were used up.
        assertTrue(itemAt(8, 48).isEmpty() && itemAt(26, 48).isEmpty(), "both costs consumed");
        assertEquals(1, v.getOffers().get(0).getUses());
    }

    @Test
    void aResultOrLeftoverThatDoesNotFitTheFullInventoryIsDroppedAtThePlayer() {
        open(offer(Items.WHEAT, 20, null, 0, Items.EMERALD, 3, 0, 8));
        // Slots 1 to 35 are filled with full bread stacks; once the wheat is shifted out, slot 0
        // is refilled too, so the inventory has no room.
        for (int i = 1; i < 36; i++) give(i, Items.BREAD, 64);
        give(0, Items.WHEAT, 25);
        w.tick(1);
        shiftHotbar(0);
        give(0, Items.BREAD, 64);
        w.tick(1);
        click(150, 80, false);
        // 25 wheat minus the 20 paid leaves 5; the 3 emeralds cannot fit and are dropped at the
        // player.
        assertEquals("5 minecraft:wheat", itemAt(8, 48).toString());
        assertEquals(0, count(p.getInventory(), Items.EMERALD));
        List<ItemEntity> dropped = w.level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox());
        assertEquals("3 minecraft:emerald", dropped.get(0).getItem().toString());
        assertEquals(1, v.getOffers().get(0).getUses());
        assertTrue(screen.keyPressed(256));
        assertEquals(List.of("3 minecraft:emerald", "5 minecraft:wheat"), w.level.getEntitiesOfClass(ItemEntity.class,
                p.getBoundingBox()).stream().map(e -> e.getItem().toString()).toList(), "the leftover input is dropped too");
    }

    @Test
    void anOfferUsedUpShowsOutOfStockAndTradesNoMore() {
        // The second offer starts at 1 use of 1, already used up.
        open(offer(Items.EMERALD, 1, null, 0, Items.BREAD, 1, 0, 1),
                offer(Items.EMERALD, 1, null, 0, Items.CARROT, 1, 1, 1));
        give(0, Items.EMERALD, 3);
        w.tick(1);
        shiftHotbar(0);
        click(150, 80, false);
        assertEquals(1, count(p.getInventory(), Items.BREAD));
        assertTrue(texts().contains("OUT OF STOCK"));
        assertEquals(RED, tradeColor());
        sendTrade();
        assertEquals(1, count(p.getInventory(), Items.BREAD));
        // 3 emeralds put in, 1 paid; the refused packet takes nothing more.
        assertEquals("2 minecraft:emerald", itemAt(8, 48).toString());

        click(70, 20, false); // > to an offer that arrived used up
        assertTrue(texts().containsAll(List.of("2/2", "OUT OF STOCK")));
        sendTrade();
        assertEquals(0, count(p.getInventory(), Items.CARROT));
        assertEquals(1, v.getOffers().get(1).getUses());
    }

    @Test
    void shiftClickMovesInventoryToTradeInputsAndInputsBackToTheHotbarEnd() {
        // With v still null, this spawns Bob with no offers at all.
        open();
        assertTrue(texts().contains("No trades"));
        give(9, Items.EMERALD, 5); // first main-inventory slot
        give(0, Items.WHEAT, 10);
        give(1, Items.BREAD, 1);
        w.tick(1);
        // Row 137 at x 9 is slot 9, the first main-inventory slot; its emeralds go to input A,
        // then hotbar wheat goes to input B.
        click(9, 137, true);
        shiftHotbar(0);
        assertEquals("5 minecraft:emerald", itemAt(8, 48).toString());
        assertEquals("10 minecraft:wheat", itemAt(26, 48).toString());
        shiftHotbar(1); // both inputs taken by other items
        assertEquals("1 minecraft:bread", p.getInventory().getItem(1).toString());

        // A shift-click on input A at row 49 returns the emeralds to the hotbar's end first, slot
        // 8.
        click(9, 49, true); // trade input back to the player, hotbar end first
        assertTrue(itemAt(8, 48).isEmpty());
        assertEquals("5 minecraft:emerald", p.getInventory().getItem(8).toString());

        p.setPos(12.5, 64, 0.5); // out of reach: the server closes the menu and returns the wheat
        w.tick(1);
        assertNull(p.containerMenu);
        assertEquals(10, count(p.getInventory(), Items.WHEAT));
    }

    @Test
    void arrowsWrapAroundAndTheResultDetailsScroll() {
        open(offer(Items.EMERALD, 2, null, 0, Items.BAKED_POTATO, 4, 0, 8),
                offer(Items.EMERALD, 3, null, 0, Items.ENCHANTED_BOOK, 1, 0, 12));
        give(0, Items.EMERALD, 3);
        w.tick(1);
        // The arrows sit at x 52 (previous) and x 70 (next); from offer 1, previous wraps to offer
        // 2.
        click(52, 20, false); // < from the first wraps to the last
        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("2/2", "Enchanted Book", "Sharpness V", "Unbreaking III")), texts.toString());
        assertFalse(texts.contains("Mending"));

        // A scroll of -10 over the details area moves the book's listing down past its title.
        assertTrue(screen.mouseScrolled(L + 100, T + 50, 0, -10));
        texts = texts();
        assertTrue(texts.containsAll(List.of("Mending", "Looting III", "Fire Aspect II")), texts.toString());
        assertFalse(texts.contains("Enchanted Book"));

        shiftHotbar(0);
        // The trade goes through on the book, so the server's selected offer matches the one the
        // client shows.
        click(150, 80, false); // the server's selection followed the client's
        assertEquals(1, count(p.getInventory(), Items.ENCHANTED_BOOK));

        click(70, 20, false); // > from the last wraps to the first
        click(70, 20, false); // and back to the book, its details scrolled to the top again
        texts = texts();
        assertTrue(texts.containsAll(List.of("2/2", "Enchanted Book")), texts.toString());
    }
}
