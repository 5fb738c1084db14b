// Stand-in for Minecraft's CraftingRecipe: a crafting-grid recipe with its book info and remainders.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();

    String group();

    /** Each grid slot keeps its item's crafting remainder, or nothing. */
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> remainders = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int slot = 0; slot < input.size(); slot++) {
            Item remainder = input.getItem(slot).getItem().getCraftingRemainder();
            if (remainder != null) remainders.set(slot, new ItemStack(remainder));
        }
        return remainders;
    }

    record CraftingBookInfo(CraftingBookCategory category, String group) {
    }
}
