// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf on the same bytes, with registry access.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(FriendlyByteBuf buf, RegistryAccess registryAccess) {
        super(buf.unwrap());
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
