/*
 * Gives code outside ShapedRecipe read access to its result field, the ItemStackTemplate the
 * recipe produces.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.ShapedRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ShapedRecipe.class, remap = false)
public interface ShapedRecipeAccessor {
    @Accessor(value = "result", remap = false)
    ItemStackTemplate kaminasUnified$getResult();
}
