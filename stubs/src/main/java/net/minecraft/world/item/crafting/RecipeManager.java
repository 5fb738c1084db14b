// Stand-in for Minecraft's RecipeManager: holds the loaded recipes; finalizing builds the lookup
// that crafting uses.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private RecipeMap recipes;
    private Collection<RecipeHolder<?>> learnableRecipes;
    private List<CraftingRecipe> craftingRecipes = List.of();

    public RecipeManager(RecipeMap recipes) {
        this.recipes = recipes;
        this.learnableRecipes = List.copyOf(recipes.values());
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public void finalizeRecipeLoading(FeatureFlagSet enabledFeatures) {
        craftingRecipes = recipes.values().stream()
                .filter(holder -> holder.value() instanceof CraftingRecipe)
                .map(holder -> (CraftingRecipe) holder.value())
                .toList();
    }

    /** The first finalized crafting recipe that matches the grid. */
    public Optional<CraftingRecipe> getCraftingRecipeFor(CraftingInput input, Level level) {
        return craftingRecipes.stream().filter(recipe -> recipe.matches(input, level)).findFirst();
    }
}
