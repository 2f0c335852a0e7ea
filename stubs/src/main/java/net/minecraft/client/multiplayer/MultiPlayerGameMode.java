// Stand-in for Minecraft's MultiPlayerGameMode: the client's menu clicks, carried to the server player's menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.clickMenuButton(sp, buttonId);
        }
    }

    /** The click is predicted on the client's menu and done on the server's; the server's next tick syncs its result back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, type, player);
        }
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp.containerMenu != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.clicked(slotId, button, type, sp);
        }
    }
}
