// Stand-in for Minecraft's SmithingTrimRecipe: the base gets a trim of the addition's material.
package net.minecraft.world.item.crafting;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTrimRecipe implements Recipe<SmithingRecipeInput> {
    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;

    public SmithingTrimRecipe(Ingredient template, Ingredient base, Ingredient addition) {
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input) {
        ItemStack trimmed = input.base().copy();
        trimmed.setCount(1);
        // The trim is only the addition's item ID here; Minecraft builds it from a trim material
        // and a trim pattern.
        trimmed.set(DataComponents.TRIM, BuiltInRegistries.ITEM.getKey(input.addition().getItem()));
        return trimmed;
    }
}
