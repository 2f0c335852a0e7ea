// Stand-in for Minecraft's BedBlock. A bed, 9/16 of a block high.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class BedBlock extends Block {
    public BedBlock(String name, VoxelShape shape, boolean collides, boolean replaceable) {
        super(name, shape, collides, replaceable, false);
    }
}
