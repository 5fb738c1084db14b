/*
 * Hides JEI item stacks whose items the shared resolver replaces, and shows them again once they
 * are no longer replaced. It snapshots every registered stack when the runtime starts and
 * registers a refresh hook with RecipeUnification. Each hook call is moved to the client thread.
 * There, the current replaced-item set is diffed against the previously hidden set to remove or
 * re-add stacks. When the runtime goes away, the hook is unregistered and all state is cleared.
 */
package com.github.Beltemex.kaminas_unified.jei;

import com.github.Beltemex.kaminas_unified.Kaminas_unified;
import com.github.Beltemex.kaminas_unified.RecipeUnification;

import java.util.List;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Hides JEI stacks for items replaced by the shared unification resolver and
 * restores them once they are no longer replaced.
 */
@JeiPlugin
public final class KaminasUnifiedJeiPlugin implements IModPlugin {
    /**
     * Held in a field so that registration and unregistration receive the same Runnable instance.
     */
    private final Runnable refreshHook = this::scheduleRefresh;

    private IIngredientManager ingredientManager;
    /**
     * Copied when the runtime starts, so stacks removed from JEI can later be re-added from this
     * snapshot.
     */
    private List<ItemStack> registeredItemStacks = List.of();
    private Set<Item> hiddenItems = Set.of();

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath(Kaminas_unified.MODID, "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        this.ingredientManager = jeiRuntime.getIngredientManager();
        this.registeredItemStacks = this.ingredientManager.getAllItemStacks().stream()
                .map(ItemStack::copy)
                .toList();
        RecipeUnification.registerClientIngredientRefreshHook(this.refreshHook);
        refreshIngredients();
    }

    @Override
    public void onRuntimeUnavailable() {
        RecipeUnification.unregisterClientIngredientRefreshHook(this.refreshHook);
        this.ingredientManager = null;
        this.registeredItemStacks = List.of();
        this.hiddenItems = Set.of();
    }

    private void scheduleRefresh() {
        // JEI ingredient changes are applied on the client thread.
        Minecraft.getInstance().execute(this::refreshIngredients);
    }

    private void refreshIngredients() {
        IIngredientManager manager = this.ingredientManager;
        // A refresh queued before the runtime became unavailable finds a null manager and returns.
        if (manager == null) return;

        Set<Item> newlyHiddenItems = RecipeUnification.replacedItems();
        // Example: with {A} hidden and {A, B} now replaced, only B's stacks are removed; if the
        // set later becomes {B}, A's stacks are restored.
        List<ItemStack> newlyHiddenStacks = this.registeredItemStacks.stream()
                .filter(stack -> newlyHiddenItems.contains(stack.getItem()) && !this.hiddenItems.contains(stack.getItem()))
                .map(ItemStack::copy)
                .toList();
        List<ItemStack> restoredStacks = this.registeredItemStacks.stream()
                .filter(stack -> this.hiddenItems.contains(stack.getItem()) && !newlyHiddenItems.contains(stack.getItem()))
                .map(ItemStack::copy)
                .toList();
        if (!newlyHiddenStacks.isEmpty()) {
            manager.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, newlyHiddenStacks);
        }
        if (!restoredStacks.isEmpty()) {
            manager.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, restoredStacks);
        }
        // Set.copyOf stores an unmodifiable copy, so the next diff compares against the set as it
        // was at this refresh.
        this.hiddenItems = Set.copyOf(newlyHiddenItems);
    }
}
