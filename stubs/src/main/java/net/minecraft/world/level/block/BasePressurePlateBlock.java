// Stand-in for Minecraft's BasePressurePlateBlock: a thin plate with no collision, forced solid as in the game.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(String name) {
        super(name, Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 1 / 16.0, 15 / 16.0), false, false, true);
    }
}
