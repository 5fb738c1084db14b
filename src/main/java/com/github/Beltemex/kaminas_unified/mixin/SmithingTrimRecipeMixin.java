/*
 * Passes the stack returned by SmithingTrimRecipe.assemble for a smithing input through
 * RecipeUnification.canonicalizeRecipeOutput and returns that stack instead, so trimmed items come
 * out in the same form as other recipe results.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import com.github.Beltemex.kaminas_unified.RecipeUnification;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Canonicalizes the result of trim smithing recipes.
@Mixin(value = SmithingTrimRecipe.class, remap = false)
abstract class SmithingTrimRecipeMixin {
    /**
     * Injected at RETURN, so assemble has fully built its result before the conversion sees it.
     */
    @Inject(method = "assemble", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaminasUnified$canonicalizeTrimOutput(
        SmithingRecipeInput input, CallbackInfoReturnable<ItemStack> callback
    ) {
        callback.setReturnValue(RecipeUnification.canonicalizeRecipeOutput(callback.getReturnValue()));
    }
}
