// Stand-in for Minecraft's Blocks: the blocks the mod and its hosts place.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = new Block("air", Shapes.empty(), false, true, false);
    public static final Block STONE = new Block("stone");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block OAK_SLAB = new SlabBlock("oak_slab", Shapes.box(0, 0, 0, 1, 0.5, 1), true, false);
    public static final Block SHORT_GRASS = new BushBlock("short_grass", Shapes.box(2 / 16.0, 0, 2 / 16.0, 14 / 16.0, 13 / 16.0, 14 / 16.0), false, true);
    public static final Block WATER = new LiquidBlock("water", Fluids.WATER);
    public static final Block LAVA = new LiquidBlock("lava", Fluids.LAVA);
    public static final Block OAK_FENCE_GATE = new FenceGateBlock("oak_fence_gate");
    public static final Block OAK_DOOR = new DoorBlock("oak_door");
    public static final Block STONE_PRESSURE_PLATE = new PressurePlateBlock("stone_pressure_plate");
    public static final Block LIGHT_WEIGHTED_PRESSURE_PLATE = new WeightedPressurePlateBlock("light_weighted_pressure_plate");
    public static final Block RED_BED = new BedBlock("red_bed", Shapes.box(0, 0, 0, 1, 9 / 16.0, 1), true, false);
    /**
     * A full solid cube here, whereas the game's composter is hollow with a low floor.
     */
    public static final Block COMPOSTER = new Block("composter");
    public static final Block LECTERN = new Block("lectern", Shapes.box(0, 0, 0, 1, 14 / 16.0, 1), true, false, false);

    private Blocks() {}
}
