// Stand-in for Minecraft's SlabBlock. A bottom slab, half a block high.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public SlabBlock(String name, VoxelShape shape, boolean collides, boolean replaceable) {
        super(name, shape, collides, replaceable, false);
    }
}
