package com.fenriza.villagelifemod12111mod;

import org.junit.jupiter.api.Test;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.server.level.ServerPlayer;

class Issue7ScratchTest {
    @Test
    void explore() {
        TestWorld w = new TestWorld();
        ServerPlayer p = w.player(0, 64, -6);
        w.join(p);
        VillageLifeConfig.showPathLines = true;
        VillageLifeConfig.showHeightMap = true;
        VillageLifeConfig.showPersonalSpace = true;
        VillageLifeConfig.showVisualizations = true;
        CustomIronGolem g = w.spawn(VillageLifePlusMod12111.CUSTOM_IRON_GOLEM.get(), 0.5, 64, 0.5);
        var z = w.spawn(EntityType.ZOMBIE, 9.5, 64, 0.5);
        var v1 = w.spawn(EntityType.VILLAGER, -10.5, 64, 5.5);
        var v2 = w.spawn(EntityType.VILLAGER, -9.5, 64, 5.5);
        for (int i = 0; i < 30; i++) {
            w.tick(1);
            System.out.println("tick " + i + " golem " + g.getState() + " " + g.position() + " z " + z.position() + " v1 " + v1.position() + " v2 " + v2.position());
            if (i % 10 == 0 || i == 29) Gizmos.emitted().forEach(x -> System.out.println("  " + x));
        }
    }
}
