// Stand-in for Minecraft's player Inventory: 9 hotbar slots then 27 main slots.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final SimpleContainer items = new SimpleContainer(36);

    public Inventory(Player player) {
        this.player = player;
    }

    /** Merges into matching stacks, then fills empty slots; the stack shrinks by what fitted. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ItemStack left = items.addItem(stack);
        boolean all = left.isEmpty();
        stack.setCount(left.getCount());
        return all;
    }


    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return items.removeItem(slot, amount);
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }
}
