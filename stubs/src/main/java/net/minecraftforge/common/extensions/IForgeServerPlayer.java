// Stand-in for Forge's IForgeServerPlayer: opening a menu with extra data for the client's menu factory.
package net.minecraftforge.common.extensions;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;

public interface IForgeServerPlayer {
    void openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter);
}
