// Stand-in for Minecraft's PoiTypes: home and job-site points of interest, registered with their tag.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    /**
     * Only the red bed makes a home here, in any of its states; Minecraft counts the head half of
     * every bed colour.
     */
    public static final ResourceKey<PoiType> HOME = register("home", Blocks.RED_BED);
    public static final ResourceKey<PoiType> FARMER = register("farmer", Blocks.COMPOSTER);
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian", Blocks.LECTERN);

    static {
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.bindTag(PoiTypeTags.ACQUIRABLE_JOB_SITE, FARMER, LIBRARIAN);
    }

    private PoiTypes() {}

    private static ResourceKey<PoiType> register(String name, Block block) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name));
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.register(key, new PoiType(Set.of(block)));
        return key;
    }

    /** The point of interest a block state makes, if any. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.holders().stream()
                .filter(h -> h.value().matchingBlocks().contains(state.getBlock()))
                .<Holder<PoiType>>map(h -> h)
                .findFirst();
    }
}
