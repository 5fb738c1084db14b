// Stand-in for Minecraft's ResultSlot: the crafting output slot, which leaves remainders in the grid.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;

public class ResultSlot {
    /** The matching recipe's remainders; without a recipe, the grid keeps copies of its stacks. */
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input, Level level) {
        return level.getServer().getRecipeManager().getCraftingRecipeFor(input, level)
                .map(recipe -> recipe.getRemainingItems(input))
                .orElseGet(() -> {
                    NonNullList<ItemStack> copies = NonNullList.withSize(input.size(), ItemStack.EMPTY);
                    for (int slot = 0; slot < input.size(); slot++) copies.set(slot, input.getItem(slot).copy());
                    return copies;
                });
    }
}
