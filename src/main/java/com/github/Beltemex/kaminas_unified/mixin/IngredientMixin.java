/*
 * Widens Ingredient so that both the choices it lists and the stacks it accepts go through
 * RecipeUnification. items() is rewritten after it returns. test() and acceptsItem() ask the
 * original check first and consult RecipeUnification only on a miss. Both fallbacks call items()
 * on this same ingredient, so they work from the list already rewritten by the first injection.
 */
package com.github.Beltemex.kaminas_unified.mixin;

import com.github.Beltemex.kaminas_unified.RecipeUnification;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Lets ingredients accept and list the canonical counterparts of the items they hold.
@Mixin(value = Ingredient.class, remap = false)
abstract class IngredientMixin {
    /**
     * Runs as items() returns. The stream is drained into a list and handed to RecipeUnification,
     * and the list that comes back is streamed out as the new result. A Stream can be consumed
     * only once, so the original is read fully here and replaced rather than reused.
     */
    @Inject(method = "items", at = @At("RETURN"), cancellable = true, remap = false)
    private void kaminasUnified$addCanonicalItems(CallbackInfoReturnable<Stream<Holder<Item>>> callback) {
        List<Holder<Item>> result = RecipeUnification.addCanonicalIngredientChoices(
            callback.getReturnValue().toList());

        callback.setReturnValue(result.stream());
    }

    // Falls back to canonical matching when the original test rejects a non-empty stack.
    @WrapMethod(method = "test", remap = false)
    private boolean kaminasUnified$matchCanonicalInput(ItemStack input, Operation<Boolean> original) {
        boolean matches = original.call(input);
        // An empty stack never reaches the fallback, so empty input keeps the original answer.
        if (!matches && !input.isEmpty()) {
            Ingredient ingredient = (Ingredient) (Object) this;
            List<Holder<Item>> acceptedItems = ingredient.items().toList();
            // For each accepted item, the original test is re-run on a copy of the input switched
            // to that item, so the vanilla rules still decide the match while the input stack
            // itself is left as it was.
            return RecipeUnification.matchesCanonicalIngredient(input, acceptedItems,
                acceptedItem -> original.call(input.transmuteCopy(acceptedItem)));
        }

        return matches;
    }

    // Same fallback as test() above, for the Holder-based query path.
    @WrapMethod(method = "acceptsItem", remap = false)
    private boolean kaminasUnified$acceptCanonicalItem(
        Holder<Item> input, Operation<Boolean> original
    ) {
        // A direct hit returns at once. Unlike test(), this path has no empty-input guard.
        if (original.call(input)) {
            return true;
        }

        Ingredient ingredient = (Ingredient) (Object) this;
        // original::call lets RecipeUnification re-run the unwrapped acceptsItem check on other
        // holders.
        return RecipeUnification.acceptsCanonicalIngredient(input, ingredient.items().toList(),
            original::call);
    }
}
