// Stand-in for Minecraft's IronGolemRenderer (nothing is drawn here).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.animal.golem.IronGolem;

public class IronGolemRenderer extends EntityRenderer<IronGolem> {
    public IronGolemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
