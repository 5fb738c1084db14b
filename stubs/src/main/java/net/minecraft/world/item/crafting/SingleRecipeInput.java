// Stand-in for Minecraft's SingleRecipeInput: one input stack (furnace, stonecutter).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
}
