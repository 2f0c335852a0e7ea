/*
 * Gives each villager a nine-slot food inventory and a custom trading screen. Server-side
 * containers are cached by villager UUID, loaded from the villager's persistent data, and saved
 * back whenever food is eaten or picked up. Once per second a level-tick pass makes hurt villagers
 * eat one food item and moves food items lying on the ground into the nearest villager that has
 * room. Right-clicking a villager opens a menu whose extra open data (name, offers, stored items)
 * the server writes and `fromBuf` reads back in the same order on the client. The GUI sends button
 * ids 0–2 that the menu turns into trades and recipe cycling; `registerAll` must run for any of
 * the listeners to exist.
 */
package com.fenriza.villagelifemod12111mod;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class VillagerInventory {
    /**
     * Deferred register for menu types under the "fenriza" namespace; it only resolves entries
     * once it has been attached to the mod event bus, which `VILLAGER_INVENTORY.get()` in the menu
     * constructor depends on.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "fenriza");
    /**
     * Built with `IForgeMenuType.create`, so the client builds its menu through `fromBuf`, reading
     * the extra data written by the interact handler's writer; both sides must keep the same field
     * order.
     */
    public static final RegistryObject<MenuType<VillagerInventoryContainer>> VILLAGER_INVENTORY = MENUS.register(
        "villager_inventory",
        () -> IForgeMenuType.create(VillagerInventoryContainer::fromBuf)
    );

    private VillagerInventory() {}

    /**
     * Hooks the join, leave and tick listeners plus the entity-interact listener; without this
     * call there is no cached inventory, no eating or pickup, and no custom menu.
     */
    public static void registerAll() {
        VillagerInventoryCapability.register();
        VillagerInventoryHandler.register();
    }

    /**
     * Holds the server-side inventories in a UUID-keyed cache and runs the periodic eating and
     * food-pickup logic against them.
     */
    public static final class VillagerInventoryCapability {
        private static final int INVENTORY_SIZE = 9;
        private static final double PICKUP_RADIUS = 1.0D;
        private static final String INVENTORY_TAG = "VillageLifeInventory";
        /**
         * Cache entries are created lazily by `getInventory` and removed when the villager leaves
         * the level; the same container objects back the stored slots of menus opened on the
         * server.
         */
        private static final ConcurrentMap<UUID, SimpleContainer> INVENTORIES = new ConcurrentHashMap<>();
        /**
         * Type test used with `ServerLevel.getEntities` to collect every loaded villager in one
         * call.
         */
        private static final EntityTypeTest<Entity, Villager> VILLAGER_TEST =
            EntityTypeTest.forClass(Villager.class);
        private static final EntityTypeTest<Entity, ItemEntity> ITEM_TEST =
            EntityTypeTest.forClass(ItemEntity.class);

        private VillagerInventoryCapability() {}

        public static void register() {
            EntityJoinLevelEvent.BUS.addListener(VillagerInventoryCapability::onVillagerJoin);
            EntityLeaveLevelEvent.BUS.addListener(VillagerInventoryCapability::onVillagerLeave);
            TickEvent.LevelTickEvent.Post.BUS.addListener(VillagerInventoryCapability::onWorldTick);
        }

        /**
         * Runs only on the server and only warms the cache, so the first tick or interaction after
         * joining finds the inventory already loaded.
         */
        private static void onVillagerJoin(EntityJoinLevelEvent event) {
            if (!(event.getEntity() instanceof Villager villager)) {
                return;
            }

            if (villager.level().isClientSide()) {
                return;
            }

            ensureNineSlotInventory(villager);
        }

        /**
         * Dropping the entry means a later `getInventory` reloads from persistent data, which
         * holds whatever was last written by `saveInventory`.
         */
        private static void onVillagerLeave(EntityLeaveLevelEvent event) {
            if (!(event.getEntity() instanceof Villager villager)) {
                return;
            }

            if (villager.level().isClientSide()) {
                return;
            }

            INVENTORIES.remove(villager.getUUID());
        }

        private static boolean isEnabled() {
            return VillageLifeConfig.enableVillagerInventory;
        }

        /**
         * Returns the cached container if present; otherwise loads it from persistent data and
         * caches it. This does not check the config flag, so menus still read the inventory when
         * the feature is off.
         */
        public static SimpleContainer getInventory(Villager villager) {
            UUID uuid = villager.getUUID();
            SimpleContainer existing = INVENTORIES.get(uuid);
            if (existing != null) {
                return existing;
            }

            SimpleContainer loaded = loadInventory(villager);
            INVENTORIES.put(uuid, loaded);
            return loaded;
        }

        private static void ensureNineSlotInventory(Villager villager) {
            getInventory(villager);
        }

        /**
         * Writes only non-empty stacks as a compact list, so slot positions are not kept: slots
         * [bread, empty, carrot] save as [bread, carrot] and load back into slots 0 and 1. A stack
         * that fails to encode is silently left out.
         */
        private static void saveInventory(Villager villager, SimpleContainer inv) {
            if (inv == null) {
                return;
            }

            ListTag list = new ListTag();
            // Item stacks refer to registry entries, so the codec needs registry-aware ops built
            // from the level's registry access.
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registryProvider(villager));
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    Optional<Tag> encoded = ItemStack.CODEC.encodeStart(ops, stack).resultOrPartial(error -> {
                    });
                    encoded.ifPresent(list::add);
                }
            }
            // Replaces the whole previous list under the same key each time.
            villager.getPersistentData().put(INVENTORY_TAG, list);
        }

        /**
         * Always starts from a fresh nine-slot container; a missing tag gives an empty inventory.
         * Parsed stacks fill consecutive slots, reading stops after nine, and entries that fail to
         * parse are skipped without using up a slot.
         */
        private static SimpleContainer loadInventory(Villager villager) {
            SimpleContainer inv = new SimpleContainer(INVENTORY_SIZE);
            CompoundTag persistentData = villager.getPersistentData();
            if (!persistentData.contains(INVENTORY_TAG)) {
                return inv;
            }

            var list = persistentData.getListOrEmpty(INVENTORY_TAG);
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registryProvider(villager));
            int slot = 0;
            for (int i = 0; i < list.size() && slot < INVENTORY_SIZE; i++) {
                Tag tag = list.get(i);
                Optional<ItemStack> parsed = ItemStack.CODEC.parse(ops, tag).resultOrPartial(error -> {
                });
                if (parsed.isPresent()) {
                    inv.setItem(slot++, parsed.get());
                }
            }
            return inv;
        }

        private static HolderLookup.Provider registryProvider(Villager villager) {
            return villager.level().registryAccess();
        }

        /**
         * Called after every level tick but acts only when the config flag is on, on a server
         * level, and on game times divisible by 20. The first pass lets each living villager eat;
         * the second hands ground food to villagers.
         */
        private static void onWorldTick(TickEvent.LevelTickEvent event) {
            if (!isEnabled()) {
                return;
            }

            Level world = event.level();
            if (world.isClientSide()) {
                return;
            }

            if (!(world instanceof ServerLevel serverLevel)) {
                return;
            }

            // Example: game time 40 runs the passes, 41 through 59 return here, and 60 runs again.
            if (world.getGameTime() % 20 != 0) {
                return;
            }

            // The villager list is gathered once and reused by the pickup pass for the
            // nearest-villager search.
            List<? extends Villager> villagers = serverLevel.getEntities(VILLAGER_TEST, v -> true);
            for (Villager villager : villagers) {
                if (villager == null || !villager.isAlive()) {
                    continue;
                }
                // This also loads and caches inventories for villagers that were never cached.
                SimpleContainer inv = getInventory(villager);
                eatToHeal(villager, inv);
            }

            // Second pass: every living item entity in the level, filtered below to non-empty
            // stacks of the five accepted foods.
            List<? extends ItemEntity> items = serverLevel.getEntities(ITEM_TEST, e -> e != null && e.isAlive());
            for (ItemEntity itemEntity : items) {
                ItemStack stack = itemEntity.getItem();
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                if (!isFood(stack)) {
                    continue;
                }

                Villager closest = findClosestVillager(itemEntity, villagers);
                if (closest == null) {
                    continue;
                }

                SimpleContainer inv = getInventory(closest);
                // The entity is discarded only when the whole stack fit; on a partial fit
                // `addFoodToVillager` has already shrunk the ground stack to the remainder.
                boolean added = addFoodToVillager(closest, inv, stack);
                if (added) {
                    itemEntity.discard();
                }
            }
        }

        /**
         * Keeps villagers within squared distance 1.0 (one block) whose inventory can take the
         * item, and returns the one with the smallest squared distance; on a tie the earlier one
         * in the list stays. Example: candidates at 0.81 and 0.25 give the second, and one at 1.21
         * (1.1 blocks) is excluded.
         */
        private static Villager findClosestVillager(ItemEntity item, List<? extends Villager> villagers) {
            Villager closest = null;
            double closestDist = Double.MAX_VALUE;
            for (Villager villager : villagers) {
                if (villager == null || !villager.isAlive()) {
                    continue;
                }

                double dist = villager.distanceToSqr(item.getX(), item.getY(), item.getZ());
                if (dist > (PICKUP_RADIUS * PICKUP_RADIUS)) {
                    continue;
                }

                SimpleContainer inv = getInventory(villager);
                if (!canAcceptFood(inv, item.getItem())) {
                    continue;
                }

                if (dist < closestDist) {
                    closestDist = dist;
                    closest = villager;
                }
            }
            return closest;
        }

        /**
         * Does nothing at full health. Otherwise it scans slots in order, eats one item from the
         * first food slot with a positive heal value, heals by that amount, saves and returns, so
         * at most one item is eaten per villager per second. Example: slot 0 holds 3 bread, so one
         * is removed and the villager heals 4.
         */
        private static void eatToHeal(Villager villager, SimpleContainer inv) {
            if (inv == null) {
                return;
            }
            if (villager.getHealth() >= villager.getMaxHealth()) {
                return;
            }

            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) {
                    continue;
                }

                if (!isFood(stack)) {
                    continue;
                }

                int heal = getFoodHealAmount(stack);
                if (heal <= 0) {
                    continue;
                }

                ItemStack eaten = inv.removeItem(i, 1);
                if (!eaten.isEmpty()) {
                    villager.heal(heal);
                    saveInventory(villager, inv);
                    return;
                }
            }
        }

        /**
         * Heal amounts per food; any other item gives 0. This list and `isFood` name the same five
         * items, so every stored food has a positive value.
         */
        private static int getFoodHealAmount(ItemStack stack) {
            Item item = stack.getItem();
            if (item == Items.BREAD) {
                return 4;
            }
            if (item == Items.CARROT) {
                return 3;
            }
            if (item == Items.POTATO) {
                return 2;
            }
            if (item == Items.BAKED_POTATO) {
                return 5;
            }
            if (item == Items.BEETROOT) {
                return 2;
            }
            return 0;
        }

        /**
         * Only these five items are picked up from the ground or eaten.
         */
        private static boolean isFood(ItemStack stack) {
            Item item = stack.getItem();
            return item == Items.BREAD
                || item == Items.CARROT
                || item == Items.POTATO
                || item == Items.BAKED_POTATO
                || item == Items.BEETROOT;
        }

        /**
         * True if any slot is empty or holds the same item with fewer than 64; the check looks
         * only at item type and count, so `addFoodToVillager` still handles the case where only
         * part fits.
         */
        private static boolean canAcceptFood(SimpleContainer inv, ItemStack item) {
            if (inv == null || item == null || item.isEmpty()) {
                return false;
            }

            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack slot = inv.getItem(i);
                if (slot.isEmpty()) {
                    return true;
                }

                if (slot.is(item.getItem()) && slot.getCount() < 64) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Adds a copy so the ground stack is changed only once the outcome is known, and returns
         * true only when everything fit. Example: 10 carrots on the ground with room for 6 leaves
         * 6 in the inventory, sets the ground stack to 4 and returns false. The inventory is saved
         * in both cases.
         */
        private static boolean addFoodToVillager(Villager villager, SimpleContainer inv, ItemStack item) {
            if (inv == null || item == null || item.isEmpty()) {
                return false;
            }

            ItemStack leftover = inv.addItem(item.copy());
            if (!leftover.isEmpty()) {
                // Part of the stack went in; leave only the rest on the ground
                item.setCount(leftover.getCount());
                saveInventory(villager, inv);
                return false;
            }

            saveInventory(villager, inv);
            return true;
        }
    }

    /**
     * Opens the custom menu when a server player interacts with a villager; every other case
     * returns false without acting.
     */
    public static final class VillagerInventoryHandler {
        private VillagerInventoryHandler() {}

        public static void register() {
            PlayerInteractEvent.EntityInteract.BUS.addListener(event -> {
                Level world = event.getLevel();
                if (world.isClientSide()) {
                    return false;
                }

                if (!(event.getTarget() instanceof Villager villager)) {
                    return false;
                }

                Player player = event.getEntity();
                if (!(player instanceof ServerPlayer serverPlayer)) {
                    return false;
                }

                // Copies of the stored stacks go into the open data so the writer serialises a
                // snapshot taken now.
                SimpleContainer stored = VillagerInventoryCapability.getInventory(villager);
                List<ItemStack> storedItems = new ArrayList<>(stored.getContainerSize());
                for (int i = 0; i < stored.getContainerSize(); i++) {
                    storedItems.add(stored.getItem(i).copy());
                }

                // A null offer list becomes an empty one so the stream codec always gets a value.
                MerchantOffers offers = villager.getOffers();
                if (offers == null) {
                    offers = new MerchantOffers();
                }
                // The same "Villager" fallback is used by the server-side menu constructor, so
                // both sides show the same title.
                String name = villager.hasCustomName()
                    ? villager.getCustomName().getString()
                    : "Villager";

                VillageLifePlusMod12111.LOGGER.info("[VI-DEBUG] SERVER encode: name='{}', offers={}, storedItems={}",
                    name, offers.size(), storedItems.size());

                // offers may be reassigned above, so the lambda captures this final copy
                MerchantOffers finalOffers = offers;

                // Runs when `openMenu` serialises the extra data: name capped at 64 characters,
                // offers, item count as a VarInt, then each stack through the optional codec,
                // which also writes empty stacks. The registry-aware wrapper gives the item and
                // offer codecs registry access.
                Consumer<FriendlyByteBuf> writer = buf -> {
                    RegistryFriendlyByteBuf reg = new RegistryFriendlyByteBuf(buf, villager.level().registryAccess());
                    // `fromBuf` reads with the same 64 limit; the two limits must match.
                    reg.writeUtf(name, 64);
                    MerchantOffers.STREAM_CODEC.encode(reg, finalOffers);
                    buf.writeVarInt(storedItems.size());
                    for (ItemStack item : storedItems) {
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(reg, item);
                    }
                };

                // Open the screen using Forge's extended openMenu with extra data writer
                serverPlayer.openMenu(
                    new SimpleMenuProvider(
                        (containerId, playerInventory, menuPlayer) -> new VillagerInventoryContainer(containerId, playerInventory, villager),
                        Component.literal(name)
                    ),
                    writer
                );

                // Returned only on the path that actually opened the menu.
                return true;
            });
        }
    }

    /**
     * Slot layout is fixed by construction order: 0–1 trade inputs, 2–10 stored items, 11–37 main
     * inventory, 38–46 hotbar. PLAYER_INV_START is 2 + 1×9 = 11 and HOTBAR_START is 11 + 27 = 38.
     */
    public static class VillagerInventoryContainer extends AbstractContainerMenu {
        private static final int TRADE_SLOT_COUNT = 2;
        private static final int STORED_ROWS = 1;
        private static final int STORED_COLS = 9;
        private static final int PLAYER_INV_START = TRADE_SLOT_COUNT + (STORED_ROWS * STORED_COLS);
        private static final int HOTBAR_START = PLAYER_INV_START + 27;

        private final Villager villager;

        private final Player player;
        private final SimpleContainer tradeInventory;
        private final Container storedInventory;
        private final Level level;
        private final List<Slot> readOnlySlots = new ArrayList<>();

        /**
         * Registered as data slots, so the server's selected index and exhausted flag are synced
         * to the client menu.
         */
        private final DataSlot recipeIndex = DataSlot.standalone();
        private final DataSlot recipeExhausted = DataSlot.standalone();
        /**
         * Not final because `setSyncedRecipes` can swap the list.
         */
        private MerchantOffers offers;
        private final String displayName;

        private static final int STORED_SLOT_START = TRADE_SLOT_COUNT;

        // Integrated server constructor
        public VillagerInventoryContainer(int containerId, Inventory playerInventory, Villager villager) {
            // Server-side: uses the villager's own offers and the live cached container, so the
            // stored slots show the real inventory.
            this(containerId, playerInventory, villager, villager.getOffers(),
                VillagerInventoryCapability.getInventory(villager),
                villager.hasCustomName() ? villager.getCustomName().getString() : "Villager");
        }

        // Client constructor (from network)
        public VillagerInventoryContainer(int containerId, Inventory playerInventory,
                                           MerchantOffers offers, List<ItemStack> storedItems,
                                           String displayName, Villager villager) {
            // Client-side: `villager` is null here, so `stillValid` always passes, and the stored
            // items are copied into a new local container.
            this(containerId, playerInventory, villager, offers,
                storedItemsToContainer(storedItems), displayName);
        }

        // Full constructor
        public VillagerInventoryContainer(int containerId, Inventory playerInventory,
                Villager villager, MerchantOffers offers, Container stored, String displayName) {
            // Data slots are added before the item slots, and item slots in trade, stored, player
            // order; the index constants above depend on that order.
            super(VillagerInventory.VILLAGER_INVENTORY.get(), containerId);
            this.villager = villager;
            this.tradeInventory = new SimpleContainer(TRADE_SLOT_COUNT);
            this.player = playerInventory.player;
            this.level = playerInventory.player.level();
            this.storedInventory = stored;
            this.offers = offers != null ? offers : new MerchantOffers();
            this.displayName = displayName;

            this.addDataSlot(this.recipeIndex);
            this.addDataSlot(this.recipeExhausted);

            this.addTradeSlots();
            this.addStoredSlots();
            this.addPlayerInventory(playerInventory);
        }

        /**
         * Builds a nine-slot container from the decoded list; items past the ninth are ignored, a
         * shorter list leaves empty slots, and null gives an empty container.
         */
        private static Container storedItemsToContainer(List<ItemStack> items) {
            SimpleContainer c = new SimpleContainer(STORED_COLS);
            if (items != null) {
                for (int i = 0; i < c.getContainerSize() && i < items.size(); i++) {
                    c.setItem(i, items.get(i).copy());
                }
            }
            return c;
        }

        private void addTradeSlots() {
            // Positions match the input slot frames drawn by the GUI at (8, 48) and (26, 48).
            this.addSlot(new Slot(this.tradeInventory, 0, 8, 48));
            this.addSlot(new Slot(this.tradeInventory, 1, 26, 48));
        }

        /**
         * Stored slots refuse placement through `mayPlace`, and they are collected into
         * `readOnlySlots` first so `canDragTo` can recognise them. Taking items out is blocked
         * separately in `clicked`.
         */
        private void addStoredSlots() {
            int storedSlots = this.storedInventory != null ? this.storedInventory.getContainerSize() : 0;
            for (int i = 0; i < storedSlots; i++) {
                final int index = i;
                this.readOnlySlots.add(new Slot(this.storedInventory, i, 8 + i * 18, 92) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
            for (Slot slot : this.readOnlySlots) {
                this.addSlot(slot);
            }
        }

        /**
         * The GUI uses this count to draw the stored slot frames, and `clicked` uses it to find
         * the read-only range.
         */
        public int getStoredSlotCount() {
            return this.storedInventory != null ? this.storedInventory.getContainerSize() : 0;
        }

        /**
         * Main-inventory rows use player indices 9–35 at y 136, 154 and 172; the hotbar uses
         * indices 0–8 at y 194.
         */
        private void addPlayerInventory(Inventory inv) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    this.addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 136 + row * 18));
                }
            }
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(inv, col, 8 + col * 18, 194));
            }
        }

        @Override
        public boolean stillValid(Player p) {
            // A null villager means a client-side menu, which is always kept open.
            if (this.villager == null) {
                return true;
            }
            // On the server the menu closes once the villager dies or is removed, or the player is
            // more than 8 blocks away (64 is 8 squared).
            return this.villager.isAlive()
                && !this.villager.isRemoved()
                && p.distanceToSqr(this.villager) <= 64.0D;
        }

        @Override
        public boolean clickMenuButton(Player player, int buttonId) {
            // Button ids arrive from the GUI's `handleInventoryButtonClick`: 0 trades, 1 selects
            // the next offer, 2 the previous one; any other id returns false.
            if (buttonId == 0) {
                this.executeTrade(player);
                return true;
            }
            if (buttonId == 1) {
                this.cycleRecipe(1);
                return true;
            }
            if (buttonId == 2) {
                this.cycleRecipe(-1);
                return true;
            }
            return false;
        }

        /**
         * Wraps around both ends. Example with 3 offers: index 2 plus 1 becomes 0, and index 0
         * minus 1 becomes 2. It also refreshes the exhausted flag for the newly selected offer;
         * with no offers nothing changes.
         */
        public void cycleRecipe(int direction) {
            MerchantOffers active = this.getActiveRecipes();
            if (active == null || active.isEmpty()) {
                return;
            }
            int index = this.recipeIndex.get() + direction;
            if (index < 0) {
                index = active.size() - 1;
            }
            if (index >= active.size()) {
                index = 0;
            }
            this.recipeIndex.set(index);
            MerchantOffer recipe = active.get(index);
            this.recipeExhausted.set(recipe.isOutOfStock() ? 1 : 0);
        }

        public int getCurrentRecipeIndex() {
            return this.recipeIndex.get();
        }

        public MerchantOffers getRecipes() {
            return this.getActiveRecipes();
        }

        /**
         * A null list becomes empty, and the index falls back to 0 when it no longer fits the new
         * list; the exhausted flag is left as it was.
         */
        public void setSyncedRecipes(MerchantOffers recipes) {
            if (recipes == null) {
                recipes = new MerchantOffers();
            }
            this.offers = recipes;
            if (this.recipeIndex.get() >= this.offers.size()) {
                this.recipeIndex.set(0);
            }
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Returns null when there are no offers or the synced index is out of range, and callers
         * treat null as "no trade".
         */
        public MerchantOffer getCurrentRecipe() {
            MerchantOffers active = this.getActiveRecipes();
            if (active == null || active.isEmpty()) {
                return null;
            }
            int index = this.recipeIndex.get();
            if (index < 0 || index >= active.size()) {
                return null;
            }
            return active.get(index);
        }

        private MerchantOffers getActiveRecipes() {
            return this.offers;
        }

        /**
         * Used by the GUI for the button colour and to decide whether to send the trade button.
         * Inputs are compared by item type and count only. Example: cost A of 12 emeralds with 10
         * in slot 0 gives false.
         */
        public boolean canTrade() {
            MerchantOffer recipe = this.getCurrentRecipe();
            if (recipe == null || recipe.isOutOfStock() || this.recipeExhausted.get() == 1) {
                return false;
            }
            ItemStack input1 = this.tradeInventory.getItem(0);
            ItemStack input2 = this.tradeInventory.getItem(1);
            ItemStack req1 = recipe.getCostA();
            if (req1.isEmpty() || !input1.is(req1.getItem()) || input1.getCount() < req1.getCount()) {
                return false;
            }
            // The second input is checked only when the offer has a second cost.
            if (!recipe.getItemCostB().isEmpty()
                    && (!input2.is(recipe.getCostB().getItem())
                        || input2.getCount() < recipe.getCostB().getCount())) {
                return false;
            }
            return true;
        }

        /**
         * Runs on the server for button 0 and repeats the input checks against the server's own
         * slot contents; unlike `canTrade`, it checks only `isOutOfStock` and not the exhausted
         * flag.
         */
        public void executeTrade(Player player) {
            MerchantOffer recipe = this.getCurrentRecipe();
            if (recipe == null || recipe.isOutOfStock()) {
                return;
            }
            ItemStack input1 = this.tradeInventory.getItem(0);
            ItemStack input2 = this.tradeInventory.getItem(1);
            ItemStack req1 = recipe.getCostA();
            if (req1.isEmpty() || !input1.is(req1.getItem()) || input1.getCount() < req1.getCount()) {
                return;
            }
            if (!recipe.getItemCostB().isEmpty()
                    && (!input2.is(recipe.getCostB().getItem())
                        || input2.getCount() < recipe.getCostB().getCount())) {
                return;
            }

            // Inputs are shrunk in place; an emptied slot is set to EMPTY explicitly so the
            // container holds the empty constant.
            input1.shrink(req1.getCount());
            if (input1.isEmpty()) {
                this.tradeInventory.setItem(0, ItemStack.EMPTY);
            }
            if (!recipe.getItemCostB().isEmpty()) {
                input2.shrink(recipe.getCostB().getCount());
                if (input2.isEmpty()) {
                    this.tradeInventory.setItem(1, ItemStack.EMPTY);
                }
            }
            ItemStack output = recipe.assemble();
            // Whatever part of the result does not fit in the player's inventory is dropped at the
            // player.
            if (!player.getInventory().add(output)) {
                player.drop(output, false);
            }
            if (this.villager != null) {
                // This branch runs only on the server, where the villager is known; `notifyTrade`
                // records the use on the offer, which `isOutOfStock` then reflects.
                this.villager.notifyTrade(recipe);
                this.villager.setTradingPlayer(player);
            }
            // Checked after the use is recorded so the synced flag shows "OUT OF STOCK" right
            // after the last allowed trade.
            if (recipe.isOutOfStock()) {
                this.recipeExhausted.set(1);
            }
        }

        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // With nine stored slots this ignores every click type on ids 2 through 10, so stored
            // items cannot be taken, swapped or shift-clicked.
            if (slotId >= STORED_SLOT_START && slotId < STORED_SLOT_START + this.getStoredSlotCount()) {
                return;
            }
            super.clicked(slotId, button, clickType, player);
        }

        @Override
        public boolean canDragTo(Slot slot) {
            // Drag-splitting skips the read-only stored slots.
            if (this.readOnlySlots.contains(slot)) {
                return false;
            }
            return true;
        }

        /**
         * Shift-click moves trade inputs (slots 0–1) into player slots 11–46, filling from the
         * end, and moves player items into the two trade slots. Stored slots never reach here
         * because `clicked` returns first; a failed move returns EMPTY, which ends the quick-move.
         */
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            ItemStack result = ItemStack.EMPTY;
            Slot slot = this.slots.get(index);

            if (slot != null && slot.hasItem()) {
                ItemStack slotStack = slot.getItem();
                result = slotStack.copy();

                if (index <= 1) {
                    if (!this.moveItemStackTo(slotStack, PLAYER_INV_START, HOTBAR_START + 9, true)) {
                        return ItemStack.EMPTY;
                    }
                    slot.onQuickCraft(slotStack, result);
                } else if (index >= PLAYER_INV_START && index < HOTBAR_START + 9) {
                    if (!this.moveItemStackTo(slotStack, 0, TRADE_SLOT_COUNT, false)) {
                        return ItemStack.EMPTY;
                    }
                    slot.onQuickCraft(slotStack, result);
                }
            }
            return result;
        }

        @Override
        public void removed(Player player) {
            super.removed(player);

            // On the server, leftover trade inputs go back to the player, and what does not fit is
            // dropped at the player. The container is cleared afterwards so the items are not kept
            // in two places, and the villager stops trading.
            if (!this.level.isClientSide()) {
                for (int i = 0; i < TRADE_SLOT_COUNT; i++) {
                    ItemStack stack = this.tradeInventory.getItem(i);
                    if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                        player.drop(stack, false);
                    }
                }
                this.tradeInventory.clearContent();
                if (this.villager != null) {
                    this.villager.setTradingPlayer(null);
                }
            }
        }

        /**
         * Mirror of the interact handler's writer: name, offers, count, then that many optional
         * stacks, read with the client player's registry access. The villager is passed as null
         * because the client menu has no reference to it.
         */
        public static VillagerInventoryContainer fromBuf(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
            RegistryFriendlyByteBuf reg = new RegistryFriendlyByteBuf(buf, playerInventory.player.registryAccess());
            String displayName = reg.readUtf(64);
            MerchantOffers offers = MerchantOffers.STREAM_CODEC.decode(reg);
            List<ItemStack> stored = new ArrayList<>();
            int count = reg.readVarInt();
            for (int i = 0; i < count; i++) {
                stored.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(reg));
            }
            VillageLifePlusMod12111.LOGGER.info("[VI-DEBUG] CLIENT decode: name='{}', offers={}, stored={}",
                displayName, offers.size(), stored.size());
            return new VillagerInventoryContainer(containerId, playerInventory, offers, stored, displayName, null);
        }
    }

    /**
     * Client screen for the menu, 196×212 pixels, drawn entirely with filled rectangles. It shows
     * the selected offer, a three-line scrollable panel of the result's tooltip, a trade button,
     * and slot frames lined up with the menu's slots.
     */
    public static class VillagerInventoryGui extends AbstractContainerScreen<VillagerInventoryContainer> {
        private static final int GUI_WIDTH = 196;
        private static final int GUI_HEIGHT = 212;
        private static final int OUTPUT_X = 68;
        private static final int DETAIL_X = 90;
        private static final int DETAIL_W = 98;
        private static final int TRADE_BTN_X = 120;
        private static final int TRADE_BTN_Y = 72;
        private static final int TRADE_BTN_W = 68;
        private static final int TRADE_BTN_H = 16;
        private static final int SCROLLBAR_X = 183;
        private static final int SCROLLBAR_Y = 39;
        private static final int SCROLLBAR_H = 28;
        private static final int MAX_VISIBLE = 3;

        /**
         * `detailScroll` is the first visible detail line. `detailTotalLines` is updated in
         * `renderResultDetails` and read by `renderBg` and the mouse handlers to size and bound
         * the scrollbar.
         */
        private int detailScroll = 0;
        private int detailTotalLines = 0;

        public VillagerInventoryGui(VillagerInventoryContainer menu, Inventory playerInventory, Component title) {
            super(menu, playerInventory, title);
            this.imageWidth = GUI_WIDTH;
            this.imageHeight = GUI_HEIGHT;
        }

        @Override
        protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            int x = this.leftPos;
            int y = this.topPos;
            graphics.fill(x, y, x + GUI_WIDTH, y + GUI_HEIGHT, 0xFF000000);
            graphics.fill(x + 1, y + 1, x + GUI_WIDTH - 1, y + GUI_HEIGHT - 1, 0xFF444444);

            // Detail panel background covering x 88–188 and y 38–68, the same area `mouseScrolled`
            // reacts to.
            graphics.fill(x + DETAIL_X - 2, y + 38, x + DETAIL_X + DETAIL_W, y + 68, 0xFF202020);

            if (detailTotalLines > MAX_VISIBLE) {
                int thumbH = Math.max(6, SCROLLBAR_H * MAX_VISIBLE / detailTotalLines);
                int maxScroll = detailTotalLines - MAX_VISIBLE;
                int thumbY = SCROLLBAR_H > thumbH ? SCROLLBAR_Y + detailScroll * (SCROLLBAR_H - thumbH) / maxScroll : SCROLLBAR_Y;
                graphics.fill(x + SCROLLBAR_X - 1, y + SCROLLBAR_Y, x + SCROLLBAR_X + 3, y + SCROLLBAR_Y + SCROLLBAR_H, 0xFF1A1A1A);
                graphics.fill(x + SCROLLBAR_X, y + thumbY, x + SCROLLBAR_X + 2, y + thumbY + thumbH, 0xFF555555);
            }

            // Trade button face followed by lighter top and left edges and darker bottom and right
            // edges for a bevel.
            graphics.fill(x + TRADE_BTN_X, y + TRADE_BTN_Y, x + TRADE_BTN_X + TRADE_BTN_W, y + TRADE_BTN_Y + TRADE_BTN_H, 0xFF3C3C3C);
            graphics.fill(x + TRADE_BTN_X, y + TRADE_BTN_Y, x + TRADE_BTN_X + TRADE_BTN_W - 1, y + TRADE_BTN_Y + 1, 0xFF606060);
            graphics.fill(x + TRADE_BTN_X, y + TRADE_BTN_Y, x + TRADE_BTN_X + 1, y + TRADE_BTN_Y + TRADE_BTN_H - 1, 0xFF606060);
            graphics.fill(x + TRADE_BTN_X + 1, y + TRADE_BTN_Y + TRADE_BTN_H - 1, x + TRADE_BTN_X + TRADE_BTN_W, y + TRADE_BTN_Y + TRADE_BTN_H, 0xFF2A2A2A);
            graphics.fill(x + TRADE_BTN_X + TRADE_BTN_W - 1, y + TRADE_BTN_Y + 1, x + TRADE_BTN_X + TRADE_BTN_W, y + TRADE_BTN_Y + TRADE_BTN_H, 0xFF2A2A2A);

            drawSlot(graphics, x + 8, y + 48);
            drawSlot(graphics, x + 26, y + 48);
            // Output frame at x 68 is display only; the menu has no slot there and the result is
            // drawn in `renderLabels`.
            drawSlot(graphics, x + OUTPUT_X, y + 48);

            // Stored frames follow the menu's stored slot count and sit at the same x positions as
            // the stored slots.
            int stored = this.menu.getStoredSlotCount();
            for (int i = 0; i < stored; i++) {
                drawSlot(graphics, x + 8 + i * 18, y + 92);
            }

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlot(graphics, x + 8 + col * 18, y + 136 + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, x + 8 + col * 18, y + 194);
            }
        }

        /**
         * 16×16 frame with a one-pixel border, the size of an item icon.
         */
        private static void drawSlot(GuiGraphics g, int x, int y) {
            g.fill(x, y, x + 16, y + 16, 0xFF808080);
            g.fill(x + 1, y + 1, x + 15, y + 15, 0xFF555555);
        }

        @Override
        protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
            // Labels are drawn in coordinates relative to the panel; the title is centred as 98
            // minus half its text width.
            String villagerName = this.menu.getDisplayName();
            graphics.drawString(this.font, villagerName, (GUI_WIDTH / 2) - (this.font.width(villagerName) / 2), 6, 0xFFFFFFFF);

            graphics.drawString(this.font, "Trading", 8, 18, 0xFFAAAAAA);
            MerchantOffer recipe = this.menu.getCurrentRecipe();
            if (recipe != null) {
                int total = this.menu.getRecipes() != null ? this.menu.getRecipes().size() : 0;
                // Shown one-based: index 0 of 5 offers reads "1/5". The "<" and ">" at x 50 and 68
                // line up with the click zones in `mouseClicked`.
                String counter = (this.menu.getCurrentRecipeIndex() + 1) + "/" + total;
                graphics.drawString(this.font, "<", 50, 18, 0xFFFFFFFF);
                graphics.drawString(this.font, ">", 68, 18, 0xFFFFFFFF);
                graphics.drawString(this.font, counter, 86, 18, 0xFFFFFFFF);
                // Cost icons sit at y 32, just above the input slots at y 48, so the required
                // items show above where they go.
                this.renderCostIcon(graphics, 8, recipe.getCostA());
                if (!recipe.getCostB().isEmpty()) {
                    this.renderCostIcon(graphics, 26, recipe.getCostB());
                }
                graphics.drawString(this.font, "→", 48, 52, 0xFFFFFFFF);
                this.renderItemWithCount(graphics, OUTPUT_X, 48, recipe.assemble());
                this.renderResultDetails(graphics, recipe.assemble());
            } else {
                graphics.drawString(this.font, "No trades", 8, 38, 0xFFAAAAAA);
            }

            boolean canTrade = this.menu.canTrade();
            // `recipeExhausted` is private to the menu class but reachable here because both are
            // nested in the same top-level class.
            boolean outOfStock = (recipe != null && recipe.isOutOfStock()) || this.menu.recipeExhausted.get() == 1;
            String tradeText = outOfStock ? "OUT OF STOCK" : "Trade";
            int btnTextX = TRADE_BTN_X + (TRADE_BTN_W - this.font.width(tradeText)) / 2;
            // Three states: out of stock, tradable with the current inputs, and not tradable.
            int tradeColor = outOfStock ? 0xFFFF4444 : (canTrade ? 0xFF80FF20 : 0xFFAAAAAA);
            graphics.drawString(this.font, tradeText, btnTextX, 76, tradeColor);

            graphics.drawString(this.font, "Villager Inventory", 8, 76, 0xFFAAAAAA);
            graphics.drawString(this.font, "Inventory", 8, 116, 0xFFAAAAAA);

            if (recipe != null) {
                // Hover zones are the cost icons at y 32–47 and the output icon at x 68–83, y
                // 48–63; the name is drawn 8 pixels right of and above the cursor.
                int relX = mouseX - this.leftPos;
                int relY = mouseY - this.topPos;
                String hoverName = null;
                if (relX >= 8 && relX < 24 && relY >= 32 && relY < 48 && !recipe.getCostA().isEmpty()) {
                    hoverName = recipe.getCostA().getHoverName().getString();
                } else if (relX >= 26 && relX < 42 && relY >= 32 && relY < 48 && !recipe.getCostB().isEmpty()) {
                    hoverName = recipe.getCostB().getHoverName().getString();
                } else if (relX >= OUTPUT_X && relX < OUTPUT_X + 16 && relY >= 48 && relY < 48 + 16 && !recipe.assemble().isEmpty()) {
                    hoverName = recipe.assemble().getHoverName().getString();
                }
                if (hoverName != null) {
                    graphics.drawString(this.font, hoverName, relX + 8, relY - 8, 0xFFFFFFFF);
                }
            }
        }

        /**
         * Passing the count as text makes the number show even for a single item.
         */
        private void renderCostIcon(GuiGraphics graphics, int x, ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return;
            }
            graphics.renderItem(stack, x, 32);
            graphics.renderItemDecorations(this.font, stack, x, 32, String.valueOf(stack.getCount()));
        }

        private void renderItemWithCount(GuiGraphics graphics, int x, int y, ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return;
            }
            graphics.renderItem(stack, x, y);
            graphics.renderItemDecorations(this.font, stack, x, y, String.valueOf(stack.getCount()));
        }

        /**
         * Takes the result's tooltip, removes "(#digits)" fragments matched by the regex, drops
         * blank lines, and word-wraps lines wider than 98 pixels greedily on spaces; a single word
         * wider than that stays on its own over-wide line. It then clamps the scroll and draws up
         * to three lines at y 42, 50 and 58.
         */
        private void renderResultDetails(GuiGraphics graphics, ItemStack result) {
            if (result == null || result.isEmpty()) {
                graphics.drawString(this.font, "Nothing", DETAIL_X, 42, 0xFFAAAAAA);
                // Zero lines hides the scrollbar and limits scrolling to 0.
                detailTotalLines = 0;
                return;
            }

            Minecraft mc = Minecraft.getInstance();
            Level level = mc.level != null ? mc.level : this.minecraft.level;
            var flag = TooltipFlag.Default.NORMAL;
            List<Component> rawLines = result.getTooltipLines(
                Item.TooltipContext.of(level), mc.player, flag
            );

            List<String> lines = new ArrayList<>();
            for (Component raw : rawLines) {
                String text = raw.getString().replaceAll("\\(#\\d+\\)", "").trim();
                if (text.isEmpty()) continue;
                if (this.font.width(text) <= DETAIL_W) {
                    lines.add(text);
                } else {
                    String[] words = text.split(" ");
                    StringBuilder current = new StringBuilder();
                    for (String word : words) {
                        String candidate = current.length() == 0 ? word : current + " " + word;
                        if (this.font.width(candidate) > DETAIL_W) {
                            if (current.length() > 0) {
                                lines.add(current.toString());
                            }
                            current = new StringBuilder(word);
                        } else {
                            current = new StringBuilder(candidate);
                        }
                    }
                    if (current.length() > 0) {
                        lines.add(current.toString());
                    }
                }
            }

            detailTotalLines = lines.size();
            // Keeps the scroll valid when the line count shrinks. Example: scrolled to 2 of 5
            // lines, then an offer with 2 lines gives max(0, 2 − 3) = 0, so scroll resets to 0.
            if (this.detailScroll > Math.max(0, detailTotalLines - MAX_VISIBLE)) {
                this.detailScroll = Math.max(0, detailTotalLines - MAX_VISIBLE);
            }

            int y = 42;
            for (int i = this.detailScroll; i < lines.size() && i < this.detailScroll + MAX_VISIBLE; i++) {
                graphics.drawString(this.font, lines.get(i), DETAIL_X, y, 0xFFFFFFFF);
                y += 8;
            }
        }

        /**
         * Same greedy wrapping as `renderResultDetails` but draws directly, keeping the line's
         * style and colour. Returns the y below the last drawn line, or y unchanged for an empty
         * line.
         */
        private int renderWrappedLine(GuiGraphics graphics, Component line, int x, int y, int maxWidth) {
            int color = 0xFFFFFFFF;
            Style style = line.getStyle();
            if (style != null && style.getColor() != null) {
                color = style.getColor().getValue();
            }
            String text = line.getString();
            if (text.isEmpty()) {
                return y;
            }
            if (this.font.width(text) <= maxWidth) {
                graphics.drawString(this.font, Component.literal(text).withStyle(style), x, y, color);
                return y + 8;
            }
            String[] words = text.split(" ");
            StringBuilder current = new StringBuilder();
            for (String word : words) {
                String candidate = current.length() == 0 ? word : current + " " + word;
                if (this.font.width(candidate) > maxWidth) {
                    if (current.length() > 0) {
                        graphics.drawString(this.font, Component.literal(current.toString()).withStyle(style), x, y, color);
                        y += 8;
                    }
                    current = new StringBuilder(word);
                } else {
                    current = new StringBuilder(candidate);
                }
            }
            if (current.length() > 0) {
                graphics.drawString(this.font, Component.literal(current.toString()).withStyle(style), x, y, color);
            }
            return y + 8;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
            // Within the detail panel, positive `scrollY` lowers `detailScroll`, clamped to
            // 0..(lines − 3). Example: 6 lines, scroll 2, wheel up by 1 gives 1. The event is
            // consumed there even when nothing can scroll.
            int relX = (int) mouseX - this.leftPos;
            int relY = (int) mouseY - this.topPos;
            if (relX >= DETAIL_X && relX <= DETAIL_X + DETAIL_W && relY >= 38 && relY <= 68) {
                int maxScroll = Math.max(0, detailTotalLines - MAX_VISIBLE);
                this.detailScroll = Math.max(0, Math.min(maxScroll, this.detailScroll - (int) scrollY));
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Only the left button is handled here, tested in order: scrollbar, recipe arrows,
            // trade button; any other click goes to the normal slot handling.
            if (event.button() == 0) {
                int relX = (int) event.x() - this.leftPos;
                int relY = (int) event.y() - this.topPos;

                if (detailTotalLines > MAX_VISIBLE
                    && relX >= SCROLLBAR_X - 2 && relX <= SCROLLBAR_X + 4
                    && relY >= SCROLLBAR_Y && relY <= SCROLLBAR_Y + SCROLLBAR_H) {
                    // Maps the click height onto a line. Example: relY 53 with 6 lines gives ratio
                    // 14/28 = 0.5, max scroll 3, round(1.5) = 2.
                    int maxScroll = detailTotalLines - MAX_VISIBLE;
                    float ratio = (float)(relY - SCROLLBAR_Y) / (float)SCROLLBAR_H;
                    this.detailScroll = Math.max(0, Math.min(maxScroll, Math.round(ratio * maxScroll)));
                    return true;
                }

                // < and > cycle buttons in trading header
                if (relY >= 18 && relY <= 30) {
                    // The detail scroll is reset so the newly selected offer's details start at
                    // the top; the left zone sends 2 (previous) and the right zone sends 1 (next).
                    if (relX >= 46 && relX <= 60) {
                        this.detailScroll = 0;
                        sendButton(2);
                        return true;
                    }
                    if (relX >= 64 && relX <= 78) {
                        this.detailScroll = 0;
                        sendButton(1);
                        return true;
                    }
                }

                // Trade button: click to execute
                if (relX >= TRADE_BTN_X && relX <= TRADE_BTN_X + TRADE_BTN_W
                    && relY >= TRADE_BTN_Y && relY <= TRADE_BTN_Y + TRADE_BTN_H) {
                    // Clicks on the button are consumed even when no trade is possible, so they
                    // never reach slot handling.
                    if (this.menu.canTrade()) {
                        sendButton(0);
                    }
                    return true;
                }
            }
            return super.mouseClicked(event, doubleClick);
        }

        /**
         * Sends the id to the server's `clickMenuButton`; a trade (0) runs only there and its
         * results reach the client through slot sync.
         */
        private void sendButton(int button) {
            Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.menu.containerId, button);
            if (button != 0) {
                // Cycle the recipe on the client too so the screen updates at once
                this.menu.clickMenuButton(Minecraft.getInstance().player, button);
            }
        }
    }
}
