// Stand-in for Minecraft's WeightedPressurePlateBlock (gold and iron plates).
package net.minecraft.world.level.block;

public class WeightedPressurePlateBlock extends BasePressurePlateBlock {
    public WeightedPressurePlateBlock(String name) {
        super(name);
    }
}
