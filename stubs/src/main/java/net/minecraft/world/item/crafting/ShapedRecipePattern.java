// Stand-in for Minecraft's ShapedRecipePattern: a grid of optional ingredients, matched as is or
// mirrored, anywhere in the crafting grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public record ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients, Optional<Data> data) {
    /** Each pattern character names a key ingredient; a space is an empty cell. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        int width = 0;
        for (String row : pattern) width = Math.max(width, row.length());
        List<Optional<Ingredient>> ingredients = new ArrayList<>();
        for (String row : pattern) {
            for (int x = 0; x < width; x++) {
                // Shorter rows are padded with spaces here, where Minecraft rejects a pattern
                // whose rows differ in width.
                char symbol = x < row.length() ? row.charAt(x) : ' ';
                if (symbol != ' ' && !key.containsKey(symbol)) throw new IllegalArgumentException("Undefined symbol '" + symbol + "'");
                ingredients.add(Optional.ofNullable(symbol == ' ' ? null : key.get(symbol)));
            }
        }
        // Blank edge rows and columns stay in the pattern here, where Minecraft trims them, and
        // key symbols the pattern never uses are not rejected.
        return new ShapedRecipePattern(width, pattern.length, List.copyOf(ingredients), Optional.of(new Data(key, List.of(pattern))));
    }

    public boolean matches(CraftingInput input) {
        int minX = input.width(), minY = input.height(), maxX = -1, maxY = -1;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                if (input.getItem(x, y).isEmpty()) continue;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX - minX + 1 != width || maxY - minY + 1 != height) return false;
        return matches(input, minX, minY, false) || matches(input, minX, minY, true);
    }

    private boolean matches(CraftingInput input, int offsetX, int offsetY, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(offsetX + x, offsetY + y);
                if (ingredient.isPresent() ? !ingredient.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
    }
}
