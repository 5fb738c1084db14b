/*
 * Rewrites the ItemStack produced by ItemStackTemplate's create() and by its apply(count, patch)
 * overload, passing each through RecipeUnification.canonicalizeRecipeOutput after the original
 * method returns. Both injections run at RETURN, so the template has already built its stack and
 * the conversion sees the finished result.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import com.github.Beltemex.kaminas_unified.RecipeUnification;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStackTemplate.class, remap = false)
abstract class ItemStackTemplateMixin {
    // Replaces stacks built by create() with their canonical form.
    @Inject(method = "create", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaminasUnified$canonicalizeCreatedOutput(CallbackInfoReturnable<ItemStack> callback) {
        // cancellable = true is what lets setReturnValue replace the stack create() produced.
        callback.setReturnValue(RecipeUnification.canonicalizeRecipeOutput(callback.getReturnValue()));
    }

    // Replaces stacks built by apply(count, patch) with their canonical form.
    @Inject(method = "apply(ILnet/minecraft/core/component/DataComponentPatch;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaminasUnified$canonicalizeAppliedOutput(
        int count, DataComponentPatch additionalPatch, CallbackInfoReturnable<ItemStack> callback
    ) {
        callback.setReturnValue(RecipeUnification.canonicalizeRecipeOutput(callback.getReturnValue()));
    }
}
