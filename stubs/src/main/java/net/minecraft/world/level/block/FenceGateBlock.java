// Stand-in for Minecraft's FenceGateBlock (along the X axis): 1.5 high collision when closed, none when open.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends Block {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    private static final VoxelShape CLOSED_COLLISION = Shapes.box(0, 0, 6 / 16.0, 1, 1.5, 10 / 16.0);

    public FenceGateBlock(String name) {
        super(name, Shapes.box(0, 0, 6 / 16.0, 1, 1, 10 / 16.0), true, false, false, OPEN);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        // Only the X-axis orientation exists here; the game also turns the shape with the gate's
        // facing.
        return state.getValue(OPEN) ? Shapes.empty() : CLOSED_COLLISION;
    }
}
