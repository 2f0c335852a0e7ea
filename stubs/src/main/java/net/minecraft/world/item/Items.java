// Stand-in for Minecraft's Items: the items the mod and its hosts use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", new Item(64));
    public static final Item BREAD = register("bread", new Item(64));
    public static final Item CARROT = register("carrot", new Item(64));
    public static final Item POTATO = register("potato", new Item(64));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(64));
    public static final Item BEETROOT = register("beetroot", new Item(64));
    public static final Item EMERALD = register("emerald", new Item(64));
    public static final Item WHEAT = register("wheat", new Item(64));
    /**
     * Fixed tooltip lines stand in for stored enchantments; Minecraft's enchanted book lists only
     * those it holds.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(1,
            "Sharpness V", "Unbreaking III", "Mending", "Looting III", "Fire Aspect II"));

    private Items() {}

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)), item);
        return item;
    }
}
