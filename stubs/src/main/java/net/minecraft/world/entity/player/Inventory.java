// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar, 0 selected) and the
// equipment slots after them.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getContainerSize() {
        return items.size() + equipment.size();
    }

    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : equipment.get(slot - items.size());
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else equipment.set(slot - items.size(), stack);
    }

    public ItemStack getSelectedItem() {
        return items.get(0);
    }

    /** Puts the stack into the first empty main slot; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack);
                return true;
            }
        }
        return false;
    }
}
