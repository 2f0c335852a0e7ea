// Stand-in for Minecraft's MouseButtonInfo: which button, with which modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
