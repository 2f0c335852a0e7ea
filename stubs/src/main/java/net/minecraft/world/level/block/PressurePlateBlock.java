// Stand-in for Minecraft's PressurePlateBlock (stone and wooden plates).
package net.minecraft.world.level.block;

public class PressurePlateBlock extends BasePressurePlateBlock {
    public PressurePlateBlock(String name) {
        super(name);
    }
}
