// Stand-in for Minecraft's StreamCodec: writes a value to, and reads it from, a network buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);
}
