/*
 * Exposes a ShapelessRecipe's ingredients field through a getter, so other code can read the
 * Ingredient objects the recipe matches against.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ShapelessRecipe.class, remap = false)
public interface ShapelessRecipeAccessor {
    @Accessor(value = "ingredients", remap = false)
    List<Ingredient> kaminasUnified$getIngredients();
}
