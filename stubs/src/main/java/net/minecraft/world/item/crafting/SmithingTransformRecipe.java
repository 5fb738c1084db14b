// Stand-in for Minecraft's SmithingTransformRecipe: the base becomes the result item, keeping its
// components.
package net.minecraft.world.item.crafting;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements Recipe<SmithingRecipeInput> {
    private final Optional<Ingredient> template;
    private final Ingredient base;
    private final Optional<Ingredient> addition;
    private final ItemStackTemplate result;

    /**
     * Drops the common info, so showNotification stays true, unlike Minecraft's recipe, which
     * returns the given setting.
     */
    public SmithingTransformRecipe(Recipe.CommonInfo commonInfo, Optional<Ingredient> template, Ingredient base,
                                   Optional<Ingredient> addition, ItemStackTemplate result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    /** An absent optional ingredient wants an empty slot. */
    static boolean testOptional(Optional<Ingredient> ingredient, ItemStack stack) {
        return ingredient.map(value -> value.test(stack)).orElse(stack.isEmpty());
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return testOptional(template, input.template()) && base.test(input.base()) && testOptional(addition, input.addition());
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input) {
        return result.apply(result.count(), input.base().getComponentsPatch());
    }
}
