package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Inventory: 36 slots, the first nine the hotbar, one selected. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }
}
