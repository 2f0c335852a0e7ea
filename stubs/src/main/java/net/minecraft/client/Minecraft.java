// Stand-in for Minecraft's client: its level, player, screen and the in-process connection to its server player.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientConnection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements ClientConnection {
    /**
     * The GUI size here is fixed at one value, while the real client works out its scaled GUI size
     * from the window size and the GUI scale setting.
     */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private final ServerPlayer serverPlayer;

    /** Joins the integrated server as the given server player. */
    public Minecraft(ServerPlayer serverPlayer) {
        instance = this;
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel((ServerLevel) serverPlayer.level());
        this.player = new LocalPlayer(this, level);
        this.gameMode = new MultiPlayerGameMode(this);
        serverPlayer.connection = this;
        syncPlayer();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(GUI_WIDTH, GUI_HEIGHT);
    }

    /** One client tick: the level's copies catch up with the server, then ClientTickEvent.Post (gizmos start afresh). */
    public void tick() {
        Gizmos.clear();
        syncPlayer();
        level.syncFrom();
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    private void syncPlayer() {
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    @Override
    public void openScreen(MenuType<?> type, int containerId, Component title, FriendlyByteBuf extraData) {
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), extraData);
        player.containerMenu = menu;
        setScreen(MenuScreens.create(menu, player.getInventory(), title));
    }

    @Override
    public void setContainerSlot(int containerId, int slot, ItemStack stack) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.setItem(slot, stack);
        }
    }

    @Override
    public void setContainerData(int containerId, int id, int value) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.setData(id, value);
        }
    }
}
