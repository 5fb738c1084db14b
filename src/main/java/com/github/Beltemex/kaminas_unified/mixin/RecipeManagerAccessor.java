/*
 * Exposes setters for RecipeManager's recipes and learnableRecipes fields, so other code can
 * install replacement recipe collections. @Mutable on each setter lets it write the field even
 * when the field is declared final.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import java.util.Collection;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RecipeManager.class, remap = false)
public interface RecipeManagerAccessor {
    @Mutable
    @Accessor(value = "recipes", remap = false)
    void kaminasUnified$setRecipes(RecipeMap recipes);

    @Mutable
    @Accessor(value = "learnableRecipes", remap = false)
    void kaminasUnified$setLearnableRecipes(Collection<RecipeHolder<?>> learnableRecipes);
}
