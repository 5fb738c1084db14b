// Stand-in for Minecraft's MinecraftServer: its overworld and the recipes of its data packs.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private RecipeManager recipeManager;

    public MinecraftServer(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** A data-pack reload brings a new recipe manager. */
    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }
}
