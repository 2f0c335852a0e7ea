// Stand-in for Minecraft's ServerPlayer: opens menus, syncs them to its client and closes them.
package net.minecraft.server.level;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeServerPlayer;

public class ServerPlayer extends Player implements IForgeServerPlayer {
    public ClientConnection connection;
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        // The client is not told of this close, unlike the game.
        if (containerMenu != null) doCloseContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return;
        FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extra);
        if (connection != null) {
            connection.openScreen(menu.getType(), menu.containerId, provider.getDisplayName(), extra);
        }
        containerMenu = menu;
        menu.setSynchronizer(new ContainerSynchronizer() {
            public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) {
                if (connection != null) connection.setContainerSlot(m.containerId, slot, stack.copy());
            }

            public void sendDataChange(AbstractContainerMenu m, int id, int value) {
                if (connection != null) connection.setContainerData(m.containerId, id, value);
            }
        });
        menu.broadcastChanges();
    }

    /** The server's side of closing: the menu is told it was removed. */
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            // Clears to null; the game's player falls back to its inventory menu instead.
            containerMenu = null;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            if (!containerMenu.stillValid(this)) {
                // The client is not told; the game sends it a close packet here.
                doCloseContainer();
            } else {
                containerMenu.broadcastChanges();
            }
        }
    }
}
