// Stand-in for Minecraft's Fluid.
package net.minecraft.world.level.material;

/**
 * Concrete here, where the game's Fluid is abstract.
 */
public class Fluid {
    private final String name;
    private final FluidState state;

    public Fluid(String name) {
        this.name = name;
        this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return state;
    }

    @Override
    public String toString() {
        return name;
    }
}
