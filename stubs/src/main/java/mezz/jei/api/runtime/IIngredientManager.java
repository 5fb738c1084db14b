// Stand-in for JEI's IIngredientManager: the ingredients JEI lists, changeable while it runs.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {
    /** Every item stack JEI currently lists. */
    Collection<ItemStack> getAllItemStacks();

    <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);

    <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);
}
