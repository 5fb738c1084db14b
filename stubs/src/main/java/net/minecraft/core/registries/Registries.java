// Stand-in for Minecraft's Registries: the keys of the registries the mod names.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Holds only the item, recipe and game-test instance type registry keys; the game defines many
 * more.
 */
public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("item"));
    public static final ResourceKey<Registry<Recipe<?>>> RECIPE = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
    public static final ResourceKey<Registry<MapCodec<? extends GameTestInstance>>> TEST_INSTANCE_TYPE =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_instance_type"));

    private Registries() {
    }
}
