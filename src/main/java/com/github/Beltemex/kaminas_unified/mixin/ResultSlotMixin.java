/*
 * After ResultSlot.getRemainingItems computes the stacks left in the grid for a crafting input and
 * level, the whole list is passed to RecipeUnification.canonicalizeRecipeOutputs. Its return
 * replaces the original list, so grid leftovers go through the same conversion as recipe outputs.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import com.github.Beltemex.kaminas_unified.RecipeUnification;

import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Canonicalizes the remainders left in the grid after taking a crafting result.
@Mixin(value = ResultSlot.class, remap = false)
abstract class ResultSlotMixin {
    @Inject(method = "getRemainingItems", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaminasUnified$canonicalizeCraftingRemainders(
        CraftingInput input, Level level, CallbackInfoReturnable<NonNullList<ItemStack>> callback
    ) {
        // Whatever list canonicalizeRecipeOutputs hands back is returned unchanged to the caller,
        // in place of the original remainders.
        callback.setReturnValue(
            RecipeUnification.canonicalizeRecipeOutputs(callback.getReturnValue()));
    }
}
