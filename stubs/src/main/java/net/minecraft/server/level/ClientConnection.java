// Stand-in for the game's connection from a server player to its client, carried in process.
package net.minecraft.server.level;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

public interface ClientConnection {
    void openScreen(MenuType<?> type, int containerId, Component title, FriendlyByteBuf extraData);

    void setContainerSlot(int containerId, int slot, net.minecraft.world.item.ItemStack stack);

    void setContainerData(int containerId, int id, int value);
}
