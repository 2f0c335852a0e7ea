// Stand-in for Minecraft's DoorBlock (facing north): a thin panel on the south edge, swung to the west edge when open; its two halves open and close together.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    private static final VoxelShape CLOSED = Shapes.box(0, 0, 13 / 16.0, 1, 1, 1);
    private static final VoxelShape OPENED = Shapes.box(0, 0, 0, 3 / 16.0, 1, 1);

    public DoorBlock(String name) {
        super(name, CLOSED, true, false, false, OPEN, HALF);
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return state.getValue(OPEN) ? OPENED : CLOSED;
    }

    /** As the game's neighbour update does: the door's other half, where there is one, follows this half's OPEN. */
    public void updateOtherHalf(Level level, BlockPos pos, BlockState state) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        BlockPos otherPos = lower ? pos.above() : pos.below();
        BlockState other = level.getBlockState(otherPos);
        if (other.is(this) && other.getValue(HALF) != state.getValue(HALF) && other.getValue(OPEN) != state.getValue(OPEN)) {
            level.setBlock(otherPos, other.setValue(OPEN, state.getValue(OPEN)), 3);
        }
    }
}
