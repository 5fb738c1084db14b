/*
 * Routes recipe inputs and outputs through the canonical-item resolver from UnificationService, so
 * that items mapped to a canonical target are accepted and produced as that target. The public
 * methods unwrap Holders or ItemStacks and delegate to generic package-private helpers that take
 * the resolver and conversion functions as arguments. Two static registries, one for recipe-system
 * adapters and one for client refresh hooks, are filled by register calls. They are walked by
 * notifyRecipeSystemAdapters and refreshClientIngredients, which isolate failures per entry.
 */
package com.github.Beltemex.kaminas_unified;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Provides the canonical-output transformation used at recipe boundaries.
 */
public final class RecipeUnification {
    /**
     * Copy-on-write lists let the notify and refresh loops iterate a snapshot, so registering or
     * removing an entry during a loop cannot throw ConcurrentModificationException; addIfAbsent
     * keeps each entry only once.
     */
    private static final CopyOnWriteArrayList<RecipeSystemAdapter> ADAPTERS = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Runnable> CLIENT_INGREDIENT_REFRESH_HOOKS =
            new CopyOnWriteArrayList<>();

    private RecipeUnification() {
    }

    public static Item canonicalItem(Item item) {
        return UnificationService.resolver().canonicalFor(item);
    }

    public static Set<Item> replacedItems() {
        return replacedItems(UnificationService.resolver());
    }

    /**
     * Keeps only the keys mapped to a different item; for mappings {A->B, B->B} the result is {A},
     * since B maps to itself.
     */
    static <T> Set<T> replacedItems(CanonicalItemResolver<T> resolver) {
        return resolver.mappings().entrySet().stream()
                .filter(entry -> !Objects.equals(entry.getKey(), entry.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Adds canonical alternatives beside the recipe's authored ingredient choices.
     * It does not delete authored choices.
     */
    public static List<Holder<Item>> addCanonicalIngredientChoices(Collection<Holder<Item>> acceptedItems) {
        // Holders are unwrapped to Items for the resolver and then rewrapped through each item's
        // built-in registry holder, so every returned holder is of that kind.
        return addCanonicalChoices(
                acceptedItems,
                UnificationService.resolver(),
                holder -> holder.value(),
                item -> item.builtInRegistryHolder());
    }

    public static boolean acceptsCanonicalIngredient(
            Holder<Item> input,
            Collection<Holder<Item>> acceptedItems,
            Predicate<Holder<Item>> matchesAsAcceptedAlternative) {
        // The caller's holder predicate is adapted to an Item predicate by looking up the built-in
        // registry holder again for each item tested.
        return matchesCanonicalInput(
                input.value(),
                acceptedItems.stream().map(Holder::value).toList(),
                UnificationService.resolver(),
                item -> matchesAsAcceptedAlternative.test(item.builtInRegistryHolder()));
    }

    public static boolean matchesCanonicalIngredient(
            ItemStack input,
            Collection<Holder<Item>> acceptedItems,
            Predicate<Item> matchesAsAcceptedAlternative) {
        return matchesCanonicalInput(
                input.getItem(),
                acceptedItems.stream().map(Holder::value).toList(),
                UnificationService.resolver(),
                matchesAsAcceptedAlternative);
    }

    public static ItemStack canonicalizeRecipeOutput(ItemStack output) {
        return UnificationService.canonicalizeRecipeOutput(output);
    }

    /**
     * Replaces elements in place and returns the same list rather than a copy.
     */
    public static NonNullList<ItemStack> canonicalizeRecipeOutputs(NonNullList<ItemStack> outputs) {
        for (int index = 0; index < outputs.size(); index++) {
            outputs.set(index, canonicalizeRecipeOutput(outputs.get(index)));
        }
        return outputs;
    }

    public static void registerRecipeSystemAdapter(RecipeSystemAdapter adapter) {
        // A null adapter throws NullPointerException; the log line appears only on the first
        // registration of a given adapter, because addIfAbsent returns false for a duplicate.
        if (ADAPTERS.addIfAbsent(Objects.requireNonNull(adapter))) {
            LogUtils.getLogger().info(
                    "Registered recipe-system adapter '{}'.",
                    adapter.getClass().getName());
        }
    }

    static void unregisterRecipeSystemAdapter(RecipeSystemAdapter adapter) {
        ADAPTERS.remove(adapter);
    }

    public static int registeredRecipeSystemAdapterCount() {
        return ADAPTERS.size();
    }

    /**
     * Registers a hook that is run by {@link #refreshClientIngredients()}.
     */
    public static void registerClientIngredientRefreshHook(Runnable refreshHook) {
        CLIENT_INGREDIENT_REFRESH_HOOKS.addIfAbsent(Objects.requireNonNull(refreshHook));
    }

    public static void unregisterClientIngredientRefreshHook(Runnable refreshHook) {
        CLIENT_INGREDIENT_REFRESH_HOOKS.remove(refreshHook);
    }

    static void refreshClientIngredients() {
        for (Runnable refreshHook : CLIENT_INGREDIENT_REFRESH_HOOKS) {
            // Fatal VM errors are rethrown and stop the remaining hooks; any other failure is
            // logged and the loop moves on to the next hook.
            try {
                refreshHook.run();
            } catch (VirtualMachineError | ThreadDeath fatal) {
                throw fatal;
            } catch (Throwable failure) {
                LogUtils.getLogger().error(
                        "Client ingredient refresh hook '{}' failed.",
                        refreshHook.getClass().getName(),
                        failure);
            }
        }
    }

    /**
     * Adapters are isolated so one failing adapter cannot prevent another from refreshing
     * its cached recipe state.
     */
    static void notifyRecipeSystemAdapters(MinecraftServer server) {
        // One immutable snapshot is built before the loop, so every adapter receives the same
        // mappings and none can alter what the next one sees.
        Map<Item, Item> mappings = Map.copyOf(UnificationService.resolver().mappings());
        for (RecipeSystemAdapter adapter : ADAPTERS) {
            try {
                adapter.recipesReloaded(server, mappings);
            } catch (VirtualMachineError | ThreadDeath fatal) {
                throw fatal;
            } catch (Throwable failure) {
                LogUtils.getLogger().error(
                        "Recipe-system adapter '{}' failed during recipe-state refresh; continuing with remaining adapters.",
                        adapter.getClass().getName(),
                        failure);
            }
        }
    }

    /**
     * Builds an ordered, duplicate-free list in two passes. The first pass keeps every authored
     * item in its original order, and the second appends each item's canonical target and its
     * equivalents. For accepted [A], with A->B and equivalents {C}, the result is [A, B, C]. An
     * item whose canonical is null contributes only itself.
     */
    static <T, K, R> List<R> addCanonicalChoices(
            Collection<T> acceptedItems,
            CanonicalItemResolver<K> resolver,
            Function<T, K> itemOf,
            Function<K, R> toResult) {
        LinkedHashSet<R> expanded = new LinkedHashSet<>();
        for (T acceptedItem : acceptedItems) {
            expanded.add(toResult.apply(itemOf.apply(acceptedItem)));
        }
        for (T acceptedItem : acceptedItems) {
            K canonical = resolver.canonicalFor(itemOf.apply(acceptedItem));
            if (canonical != null) {
                expanded.add(toResult.apply(canonical));
                for (K equivalent : resolver.equivalentsFor(itemOf.apply(acceptedItem))) {
                    expanded.add(toResult.apply(equivalent));
                }
            }
        }
        // The copy is unmodifiable and keeps the set's insertion order.
        return List.copyOf(expanded);
    }

    /**
     * True only if some accepted item other than the input itself resolves to the input and passes
     * the predicate. A directly equal item is skipped here, and duplicates in the accepted
     * collection are tested once.
     */
    static <T> boolean matchesThroughCanonicalAlias(
            T inputItem,
            Collection<T> acceptedItems,
            CanonicalItemResolver<T> resolver,
            Predicate<T> matchesOriginalItem) {
        for (T acceptedItem : new LinkedHashSet<>(acceptedItems)) {
            if (Objects.equals(acceptedItem, inputItem)) {
                continue;
            }
            if (!Objects.equals(resolver.canonicalFor(acceptedItem), inputItem)) {
                continue;
            }
            if (matchesOriginalItem.test(acceptedItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts an input either as its canonical target or as one of the accepted
     * items currently routed to that target.
     */
    static <T> boolean matchesCanonicalInput(
            T inputItem,
            Collection<T> acceptedItems,
            CanonicalItemResolver<T> resolver,
            Predicate<T> matchesOriginalItem) {
        // Example: input A with A->B; if the predicate accepts B, the input matches. Otherwise B
        // becomes the target, so an accepted C with C->B matches when the predicate accepts C.
        T canonicalInput = resolver.canonicalFor(inputItem);
        if (!Objects.equals(canonicalInput, inputItem) && matchesOriginalItem.test(canonicalInput)) {
            return true;
        }
        return matchesThroughCanonicalAlias(canonicalInput, acceptedItems, resolver, matchesOriginalItem);
    }

    /**
     * Returns the original unchanged when it is empty, has no canonical target or already holds
     * its target. Otherwise transmute builds a replacement, which is kept only if
     * isValidReplacement accepts it, so a rejected conversion falls back to the original.
     */
    static <S, T> S canonicalizeStack(
            S original,
            Function<S, T> itemOf,
            CanonicalItemResolver<T> resolver,
            Predicate<S> isEmpty,
            BiFunction<S, T, S> transmute,
            Predicate<S> isValidReplacement) {
        if (isEmpty.test(original)) {
            return original;
        }

        T canonical = resolver.canonicalFor(itemOf.apply(original));
        if (canonical == null || Objects.equals(canonical, itemOf.apply(original))) {
            return original;
        }

        S replacement = transmute.apply(original, canonical);
        return isValidReplacement.test(replacement) ? replacement : original;
    }
}
