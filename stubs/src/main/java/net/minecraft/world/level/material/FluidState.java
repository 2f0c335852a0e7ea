// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

/**
 * Holds only its fluid, with no amount or height.
 */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }
}
