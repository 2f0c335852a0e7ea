// Stand-in for Minecraft's LiquidBlock: a fluid's source block, replaceable and without collision.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(String name, Fluid fluid) {
        super(name, Shapes.empty(), false, true, false);
        this.fluid = fluid;
    }

    @Override
    public Fluid getFluid() {
        return fluid;
    }
}
