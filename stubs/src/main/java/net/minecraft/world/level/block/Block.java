// Stand-in for Minecraft's Block: its name, shapes, replaceability and fluid.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final String name;
    private final VoxelShape shape;
    private final boolean collides;
    private final boolean replaceable;
    private final boolean forceSolid;
    private BlockState defaultState;

    /** A block whose collision is its shape unless collides is false. */
    public Block(String name, VoxelShape shape, boolean collides, boolean replaceable, boolean forceSolid, Property<?>... properties) {
        this.name = name;
        this.shape = shape;
        this.collides = collides;
        this.replaceable = replaceable;
        this.forceSolid = forceSolid;
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        // Every non-enum property defaults to false in this stub, whatever its type; the game has
        // no such default, and each block sets its own through registerDefaultState.
        for (Property<?> p : properties) values.put(p, p instanceof EnumProperty<?> e ? e.getPossibleValues().get(0) : Boolean.FALSE);
        this.defaultState = new BlockState(this, values);
    }

    public Block(String name) {
        this(name, Shapes.block(), true, false, false);
    }

    protected void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public VoxelShape getShape(BlockState state) {
        return shape;
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return collides ? getShape(state) : Shapes.empty();
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean isForceSolid() {
        return forceSolid;
    }

    public Fluid getFluid() {
        return Fluids.EMPTY;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
