// Stand-in for Minecraft's BushBlock. A plant standing on the ground: no collision.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class BushBlock extends Block {
    public BushBlock(String name, VoxelShape shape, boolean collides, boolean replaceable) {
        super(name, shape, collides, replaceable, false);
    }
}
