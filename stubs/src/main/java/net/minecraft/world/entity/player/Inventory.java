package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Inventory: 36 slots, the first nine the hotbar; nothing changes the selection from slot 0. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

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
        return 0;
    }

    public ItemStack getSelectedItem() {
        return items[getSelectedSlot()];
    }
}
