// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, the carried stack and the game's click rules.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    /** A pickup click takes, places, merges or swaps with the carried stack; a quick move repeats quickMoveStack. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ignores clicks outside the slot list, where Minecraft treats slot -999 as dropping the
        // carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Swap, clone, throw, drag and pickup-all clicks do nothing here, though Minecraft handles
        // each of them.
        if (clickType != ClickType.PICKUP) return;
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int n = button == 0 ? carried.getCount() : 1;
                slot.setByPlayer(carried.split(Math.min(n, slot.getMaxStackSize(carried))));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.remove(n);
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried) && slot.mayPlace(carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                inSlot.grow(Math.max(0, n));
                carried.shrink(Math.max(0, n));
                slot.setChanged();
            } else if (slot.mayPlace(carried)) {
                ItemStack old = inSlot;
                slot.setByPlayer(carried);
                carried = old;
            }
        }
    }

    /** Moves the stack into slots start..end-1: first onto matching stacks, then into the first empty slot that takes it. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack s = slot.getItem();
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(stack, s)) {
                    int room = slot.getMaxStackSize(s) - s.getCount();
                    int n = Math.min(room, stack.getCount());
                    if (n > 0) {
                        s.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /** Closing: whatever the player carried goes back to their inventory. */
    public void removed(Player player) {
        // Minecraft drops whatever does not fit, or the whole stack if the player is dead or gone;
        // here the carried stack is cleared either way.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Sends every slot and data value to the client's copy of this menu. */
    public void broadcastChanges() {
        // Minecraft sends only the slots and values that changed since the last broadcast; this
        // stub resends all of them on each call.
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) synchronizer.sendSlotChange(this, i, slots.get(i).getItem());
        for (int i = 0; i < dataSlots.size(); i++) synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
    }

    public void setItem(int slot, ItemStack stack) {
        slots.get(slot).set(stack);
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }
}
