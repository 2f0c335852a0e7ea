// Stand-in for Minecraft's PoiManager: the points of interest of a level, kept as blocks are placed.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }

    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    /** Keeps the record at pos in step with the block now there. */
    public void updatePoi(BlockPos pos, BlockState state) {
        records.remove(pos);
        PoiTypes.forState(state).ifPresent(type -> records.put(pos, new PoiRecord(pos, type)));
    }

    /** Records within radius of pos (block distance), whose type passes the filter. */
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typeFilter, BlockPos pos, int radius, Occupancy occupancy) {
        double r2 = (double) radius * radius;
        return records.values().stream()
                .filter(r -> r.getPos().distSqr(pos) <= r2)
                .filter(r -> typeFilter.test(r.getPoiType()));
    }
}
