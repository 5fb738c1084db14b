/*
 * Rewrites crafting recipes so that shaped and shapeless recipes use canonical items in their
 * ingredients and results, and derives item groups from tag memberships. On reload,
 * recipesReloaded passes the server's manager to transformCraftingRecipes, which rebuilds every
 * holder from a once-per-manager snapshot through transformRecipeHolder, transformIngredient and
 * canonicalOutput, installs the result, and then the manager is finalized and adapters and clients
 * are told. Group discovery collects matching tag memberships from the item registry, merges items
 * that share any such tag with a union-find over a parent map, and orders each group by mod
 * priority.
 */
package com.github.Beltemex.kaminas_unified;

import com.github.Beltemex.kaminas_unified.mixin.RecipeManagerAccessor;
import com.github.Beltemex.kaminas_unified.mixin.ShapedRecipeAccessor;
import com.github.Beltemex.kaminas_unified.mixin.ShapelessRecipeAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;

final class RecipeUnificationManager {
    /**
     * Keeping the pristine list per manager makes repeated reload requests idempotent and
     * prevents substitutions from compounding after another reload cycle.
     */
    private static final Map<RecipeManager, List<RecipeHolder<?>>> ORIGINAL_RECIPES = new WeakHashMap<>();

    private RecipeUnificationManager() {
    }

    /**
     * Equivalent shaped and shapeless recipes are rebuilt with canonical ingredients and outputs while
     * preserving their IDs, then the recipe manager is finalized again.
     */
    static void recipesReloaded(MinecraftServer server) {
        // The transform must run before finalizeRecipeLoading so that the data finalizing derives
        // is built from the replaced recipes rather than the old ones.
        RecipeManager recipeManager = server.getRecipeManager();
        transformCraftingRecipes(recipeManager, UnificationService.resolver());
        recipeManager.finalizeRecipeLoading(server.overworld().enabledFeatures());
        RecipeUnification.notifyRecipeSystemAdapters(server);
        RecipeUnification.refreshClientIngredients();
    }

    /**
     * Always transforms from the stored originals, never from the manager's current recipes, so
     * repeated calls with the same resolver give the same result. Returns how many holders got a
     * new recipe object, counted by identity because transformRecipeHolder returns the same holder
     * when nothing changes. Synchronized because the snapshot map is shared.
     */
    static synchronized int transformCraftingRecipes(RecipeManager recipeManager, CanonicalItemResolver<Item> resolver) {
        // The snapshot is taken on the first call for this manager and reused afterwards; weak
        // keys let a discarded manager's snapshot be collected.
        List<RecipeHolder<?>> originals = ORIGINAL_RECIPES.computeIfAbsent(recipeManager, ignored -> List.copyOf(recipeManager.getRecipes()));
        List<RecipeHolder<?>> transformed = new ArrayList<>(originals.size());
        int changedRecipes = 0;
        for (RecipeHolder<?> holder : originals) {
            RecipeHolder<?> replacement = transformRecipeHolder(holder, resolver);
            transformed.add(replacement);
            if (replacement.value() != holder.value()) changedRecipes++;
        }
        // The manager's maps are replaced even when no recipe differs, so recipes rebuilt for a
        // group that has since ended go back to their originals.
        RecipeManagerAccessor accessor = (RecipeManagerAccessor) recipeManager;
        accessor.kaminasUnified$setRecipes(RecipeMap.createClient(transformed));
        // Only non-special recipes go into the learnable list.
        accessor.kaminasUnified$setLearnableRecipes(transformed.stream().filter(holder -> !holder.value().isSpecial()).toList());
        return changedRecipes;
    }

    /**
     * Returns the very same holder when neither ingredients nor output change, which lets callers
     * detect changes by identity; otherwise a new holder carries the old ID. Recipe types other
     * than shaped and shapeless pass through unchanged.
     */
    static RecipeHolder<?> transformRecipeHolder(RecipeHolder<?> holder, CanonicalItemResolver<Item> resolver) {
        Recipe<?> recipe = holder.value();
        if (recipe instanceof ShapedRecipe shaped) {
            List<Optional<Ingredient>> ingredients = new ArrayList<>();
            boolean ingredientsChanged = false;
            // Empty slots stay Optional.empty so every ingredient keeps its grid position.
            for (Optional<Ingredient> optional : shaped.pattern.ingredients()) {
                Optional<Ingredient> replacedOptional = optional.map(ingredient -> transformIngredient(ingredient, resolver));
                ingredients.add(replacedOptional);
                // The identity test works because transformIngredient returns the same instance
                // when unchanged; isPresent short-circuits first, so orElseThrow never throws on
                // an empty slot.
                ingredientsChanged |= optional.isPresent() && replacedOptional.orElseThrow() != optional.orElseThrow();
            }
            ItemStackTemplate originalOutput = ((ShapedRecipeAccessor) shaped).kaminasUnified$getResult();
            ItemStackTemplate output = canonicalOutput(originalOutput);
            boolean outputChanged = output != originalOutput;
            if (!ingredientsChanged && !outputChanged) return holder;
            // The rebuilt pattern keeps the original width and height, and notification, category
            // and group are copied over.
            ShapedRecipe replacement = new ShapedRecipe(
                    new Recipe.CommonInfo(shaped.showNotification()),
                    new CraftingRecipe.CraftingBookInfo(shaped.category(), shaped.group()),
                    new ShapedRecipePattern(shaped.pattern.width(), shaped.pattern.height(), List.copyOf(ingredients), Optional.empty()),
                    output
            );
            return new RecipeHolder<Recipe<?>>(holder.id(), replacement);
        }

        if (recipe instanceof ShapelessRecipe shapeless) {
            ShapelessRecipeAccessor accessor = (ShapelessRecipeAccessor) shapeless;
            List<Ingredient> originalIngredients = accessor.kaminasUnified$getIngredients();
            // toList keeps order, so index i below lines up with the original list.
            List<Ingredient> ingredients = originalIngredients.stream().map(ingredient -> transformIngredient(ingredient, resolver)).toList();
            boolean ingredientsChanged = false;
            for (int i = 0; i < originalIngredients.size(); i++) {
                ingredientsChanged |= originalIngredients.get(i) != ingredients.get(i);
            }
            ItemStackTemplate originalOutput = shapeless.result();
            ItemStackTemplate output = canonicalOutput(originalOutput);
            boolean outputChanged = output != originalOutput;
            if (!ingredientsChanged && !outputChanged) return holder;
            ShapelessRecipe replacement = new ShapelessRecipe(
                    new Recipe.CommonInfo(shapeless.showNotification()),
                    new CraftingRecipe.CraftingBookInfo(shapeless.category(), shapeless.group()),
                    output,
                    ingredients
            );
            return new RecipeHolder<Recipe<?>>(holder.id(), replacement);
        }

        return holder;
    }

    /**
     * Custom ingredients are returned as they are, without resolving.
     */
    private static Ingredient transformIngredient(Ingredient ingredient, CanonicalItemResolver<Item> resolver) {
        if (ingredient.isCustom()) return ingredient;

        List<Item> original = ingredient.getValues().stream().map(Holder::value).toList();
        List<Item> replacement = original.stream().map(resolver::canonicalFor).distinct().toList();
        // Example: values [a:ingot, b:ingot] that both resolve to a:ingot collapse to [a:ingot]
        // after distinct, which differs, so a new ingredient is built; if every value is already
        // canonical and distinct the lists are equal and the original instance is returned.
        return original.equals(replacement) ? ingredient : Ingredient.of(replacement.stream());
    }

    /**
     * Returns the input template itself when the canonical item is the same, keeping its
     * components and allowing identity checks; only an item change yields a template built from
     * the canonical stack. Empty stacks are never canonicalized.
     */
    private static ItemStackTemplate canonicalOutput(ItemStackTemplate output) {
        ItemStack stack = output.create();
        if (stack.isEmpty()) return output;

        ItemStack canonical = RecipeUnification.canonicalizeRecipeOutput(stack);
        return canonical.getItem() == output.item().value()
                ? output
                : ItemStackTemplate.fromStack(canonical);
    }


    static List<GroupConfiguration.Group> discoverTagGroups(List<Config.ItemTagPattern> tagPatterns, List<String> modPriority) {
        Map<String, Set<String>> membersByTag = new LinkedHashMap<>();

        // Every registered item except air is visited, and its ID is recorded under each of its
        // tags that matches a pattern; insertion order is kept, but the next step sorts anyway.
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || item == Items.AIR) continue;

            item.builtInRegistryHolder().tags().toList().forEach(tag -> {
                if (tagPatterns.stream().noneMatch(rule -> rule.matches(tag))) return;
                membersByTag.computeIfAbsent(tag.location().toString(), ignored -> new LinkedHashSet<>()).add(id.toString());
            });
        }
        return groupsFromTagMemberships(membersByTag, tagPatterns, modPriority);
    }

    /** Builds conservative disjoint sets from configured tags; no package or material inference is attempted. */
    static List<GroupConfiguration.Group> groupsFromTagMemberships(Map<String, ? extends Collection<String>> membersByTag,
                                                                   List<Config.ItemTagPattern> tagPatterns,
                                                                   List<String> modPriority) {
        // Each item ID maps to its parent; a root maps to itself.
        Map<String, String> parent = new LinkedHashMap<>();
        // Sorting tag IDs fixes the union order and hence which IDs become roots; the patterns are
        // checked again because the map may be supplied directly.
        for (String tagId : membersByTag.keySet().stream().sorted().toList()) {
            Identifier tag = Identifier.tryParse(tagId);
            if (tag == null || tagPatterns.stream().noneMatch(rule -> rule.matches(tag))) continue;
            List<String> members = membersByTag.get(tagId).stream().filter(RecipeUnificationManager::isValidItemId).distinct().sorted().toList();
            // Fewer than two distinct valid members leaves nothing to unify.
            if (members.size() < 2) continue;
            members.forEach(id -> parent.putIfAbsent(id, id));
            String first = members.getFirst();
            // Linking every member to the first joins the whole tag, and overlapping tags chain:
            // tag X {a, b} and tag Y {b, c} end in one group {a, b, c}.
            for (int i = 1; i < members.size(); i++) union(parent, first, members.get(i));
        }

        Map<String, List<String>> grouped = new HashMap<>();
        for (String id : parent.keySet()) grouped.computeIfAbsent(find(parent, id), ignored -> new ArrayList<>()).add(id);
        Map<String, Integer> modRank = new HashMap<>();
        // putIfAbsent keeps a mod's earliest position if it is listed twice.
        for (int i = 0; i < modPriority.size(); i++) modRank.putIfAbsent(modPriority.get(i), i);
        // Listed mods sort by position and unlisted ones after them via MAX_VALUE, with ties
        // broken by namespace and then path. Example: priority [b] and group {a:tin, b:tin, c:tin}
        // sort to b:tin, a:tin, c:tin, named tag_b_tin.
        Comparator<String> rank = Comparator
                .comparingInt((String id) -> modRank.getOrDefault(Identifier.parse(id).getNamespace(), Integer.MAX_VALUE))
                .thenComparing(id -> Identifier.parse(id).getNamespace()).thenComparing(id -> Identifier.parse(id).getPath());
        return grouped.values().stream()
                .filter(list -> list.size() > 1)
                .map(list -> list.stream().sorted(rank).toList())
                .sorted(Comparator.comparing(List::getFirst))
                .map(list -> new GroupConfiguration.Group("tag_" + list.getFirst().replace(':', '_'), list))
                .toList();
    }

    private static boolean isValidItemId(String id) {
        return Identifier.tryParse(id) != null;
    }

    /** Root lookup with path compression for the union-find over item IDs. */
    private static String find(Map<String, String> parent, String item) {
        String parentItem = parent.get(item);
        // Every item on the path is pointed straight at the root; recursion depth equals the chain
        // length before compression.
        if (!parentItem.equals(item)) parent.put(item, parentItem = find(parent, parentItem));
        return parentItem;
    }

    private static void union(Map<String, String> parent, String left, String right) {
        String leftRoot = find(parent, left);
        String rightRoot = find(parent, right);
        // The right root is attached under the left one, so the first member of a tag stays on the
        // root side.
        if (!leftRoot.equals(rightRoot)) parent.put(rightRoot, leftRoot);
    }
}
