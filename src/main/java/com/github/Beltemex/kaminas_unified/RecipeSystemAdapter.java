package com.github.Beltemex.kaminas_unified;

import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;

/**
 * Receives the item replacement map when the server's recipes are reloaded.
 */
@FunctionalInterface
public interface RecipeSystemAdapter {

    /**
     * @param server current server
     * @param replacements item replacement map
     */
    void recipesReloaded(MinecraftServer server, Map<Item, Item> replacements);
}
