// Stand-in for Minecraft's DoorBlock (one half, facing north): a thin panel on the south edge, swung to the west edge when open.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    private static final VoxelShape CLOSED = Shapes.box(0, 0, 13 / 16.0, 1, 1, 1);
    private static final VoxelShape OPENED = Shapes.box(0, 0, 0, 3 / 16.0, 1, 1);

    public DoorBlock(String name) {
        super(name, CLOSED, true, false, false, OPEN);
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return state.getValue(OPEN) ? OPENED : CLOSED;
    }
}
