// Stand-in for Minecraft's RecipeMap: recipes by ID, in load order.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * Keeps recipes only by ID, without the by-type index that Minecraft's RecipeMap has.
 */
public final class RecipeMap {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey;

    private RecipeMap(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey) {
        this.byKey = byKey;
    }

    public static RecipeMap createClient(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();
        recipes.forEach(holder -> byKey.put(holder.id(), holder));
        return new RecipeMap(Collections.unmodifiableMap(byKey));
    }

    public Collection<RecipeHolder<?>> values() {
        return byKey.values();
    }
}
