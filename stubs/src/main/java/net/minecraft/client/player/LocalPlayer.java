// Stand-in for Minecraft's LocalPlayer: the client's player, following its server player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(level);
        this.minecraft = minecraft;
    }

    /** Closes the open menu on both sides and the screen. */
    public void closeContainer() {
        minecraft.serverPlayer().doCloseContainer();
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
        minecraft.setScreen(null);
    }
}
