// Stand-in for Minecraft's ShapelessRecipe: every ingredient must take exactly one non-empty stack.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * Matches by dropping empty slots and backtracking over stack-to-ingredient assignments, not
 * through Minecraft's stacked-contents matcher, so a grid of n stacks may try up to n! orderings.
 */
public class ShapelessRecipe implements CraftingRecipe {
    final ItemStackTemplate result;
    final List<Ingredient> ingredients;
    private final Recipe.CommonInfo commonInfo;
    private final CraftingRecipe.CraftingBookInfo bookInfo;

    public ShapelessRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo,
                           ItemStackTemplate result, List<Ingredient> ingredients) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
        this.result = result;
        this.ingredients = ingredients;
    }

    public ItemStackTemplate result() {
        return result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = input.items().stream().filter(stack -> !stack.isEmpty()).toList();
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Tries every ingredient for each stack, backtracking, until each ingredient has one stack. */
    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int ingredient = 0; ingredient < ingredients.size(); ingredient++) {
            if (used[ingredient] || !ingredients.get(ingredient).test(stacks.get(index))) continue;
            used[ingredient] = true;
            if (assign(stacks, index + 1, used)) return true;
            used[ingredient] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public CraftingBookCategory category() {
        return bookInfo.category();
    }

    @Override
    public String group() {
        return bookInfo.group();
    }
}
