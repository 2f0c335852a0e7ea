// Stand-in for Minecraft's BuiltInRegistries: the registries and the bootstrap that fills them.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = new Registry<>(Registries.POINT_OF_INTEREST_TYPE);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>(Registries.VILLAGER_PROFESSION);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);

    private BuiltInRegistries() {}

    public static List<Registry<?>> all() {
        return List.of(ENTITY_TYPE, MENU, POINT_OF_INTEREST_TYPE, VILLAGER_PROFESSION, ITEM);
    }

    /** Touches the classes whose static fields register the vanilla entries. */
    public static void bootstrap() {
        // Entries are registered here only by loading these classes, while the real bootstrap also
        // validates the registries and freezes them afterwards.
        Object[] touched = { Blocks.AIR, Items.AIR, PoiTypes.HOME, VillagerProfession.NONE, EntityType.VILLAGER };
    }
}
