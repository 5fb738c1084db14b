// Stand-in for what other mods and data packs bring to the game: the host reads their items,
// tags and names from <gameDir>/items.txt and their recipes from <gameDir>/recipes.txt.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;

/**
 * Both files are read one whitespace-split line at a time. An items.txt line is an item ID
 * followed by #tag, stack=, damage=, remainder= and name= options, and underscores in a name
 * become spaces. A recipes.txt line is a type (shapeless, shaped or smithing_trim) and a recipe
 * ID. Crafting lines then give a result item and count, a shaped line adds width and height, and
 * ingredients follow, where #tag names a bound tag and _ an empty shaped cell. loadItems should
 * run first, since recipe lines and remainder= options resolve items and tags through the item
 * registry as it stands.
 */
final class GameData {
    private GameData() {
    }

    /** Registers each line's item (or, for a registered item, only its tags); returns the namespaces. */
    static Set<String> loadItems(Path file, PrintStream out) {
        Set<String> namespaces = new LinkedHashSet<>();
        Map<String, String> names = new HashMap<>();
        forEachLine(file, out, words -> {
            Identifier id = id(words.getFirst());
            Item.Properties properties = new Item.Properties();
            List<Identifier> tags = new ArrayList<>();
            String name = null;
            for (String word : words.subList(1, words.size())) {
                if (word.startsWith("#")) tags.add(id(word.substring(1)));
                else if (word.startsWith("stack=")) properties.stacksTo(Integer.parseInt(word.substring(6)));
                else if (word.startsWith("damage=")) properties.durability(Integer.parseInt(word.substring(7)));
                else if (word.startsWith("remainder=")) properties.craftRemainder(item(word.substring(10)));
                else if (word.startsWith("name=")) name = word.substring(5).replace('_', ' ');
                else throw new IllegalArgumentException("unknown option '" + word + "'");
            }
            Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id) : Items.register(id, properties);
            tags.forEach(tag -> BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, tag), item));
            if (name != null) names.put(item.getDescriptionId(), name);
            if (!id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) namespaces.add(id.getNamespace());
        });
        Language.inject(new Language(names));
        return namespaces;
    }

    static List<RecipeHolder<?>> loadRecipes(Path file, PrintStream out) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        forEachLine(file, out, words -> {
            if (words.size() < 2) throw new IllegalArgumentException("expected a recipe type and ID");
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id(words.get(1)));
            Recipe.CommonInfo info = new Recipe.CommonInfo(true);
            CraftingRecipe.CraftingBookInfo book = new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.MISC, "");
            Recipe<?> recipe = switch (words.getFirst()) {
                case "shapeless" -> new ShapelessRecipe(info, book, result(words),
                        words.subList(4, words.size()).stream().map(GameData::ingredient).toList());
                case "shaped" -> {
                    int width = Integer.parseInt(words.get(4));
                    int height = Integer.parseInt(words.get(5));
                    List<String> cells = words.subList(6, words.size());
                    if (cells.size() != width * height) throw new IllegalArgumentException("expected " + width * height + " cells");
                    yield new ShapedRecipe(info, book, new ShapedRecipePattern(width, height, cells.stream()
                            .map(cell -> cell.equals("_") ? Optional.<Ingredient>empty() : Optional.of(ingredient(cell)))
                            .toList(), Optional.empty()), result(words));
                }
                case "smithing_trim" -> {
                    if (words.size() != 5) throw new IllegalArgumentException("expected template, base and addition");
                    yield new SmithingTrimRecipe(ingredient(words.get(2)), ingredient(words.get(3)), ingredient(words.get(4)));
                }
                default -> throw new IllegalArgumentException("unknown recipe type '" + words.getFirst() + "'");
            };
            recipes.add(new RecipeHolder<>(key, recipe));
        });
        return recipes;
    }

    private static ItemStackTemplate result(List<String> words) {
        return new ItemStackTemplate(item(words.get(2)), Integer.parseInt(words.get(3)), DataComponentPatch.EMPTY);
    }

    static Identifier id(String text) {
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw new IllegalArgumentException("invalid ID '" + text + "'");
        return id;
    }

    static Item item(String text) {
        Identifier id = id(text);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("unknown item '" + text + "'");
        return BuiltInRegistries.ITEM.getValue(id);
    }

    /** An item ID, or #tag for every item in that tag. */
    static Ingredient ingredient(String text) {
        if (!text.startsWith("#")) return Ingredient.of(item(text));
        return Ingredient.of(BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, id(text.substring(1))))
                .orElseThrow(() -> new IllegalArgumentException("unknown tag '" + text + "'")));
    }

    private interface LineHandler {
        void accept(List<String> words);
    }

    /** Skips blank and # comment lines; a malformed line is reported with its number and skipped. */
    private static void forEachLine(Path file, PrintStream out, LineHandler handler) {
        if (Files.notExists(file)) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException exception) {
            out.println(file.getFileName() + ": " + exception);
            return;
        }
        for (int index = 0; index < lines.size(); index++) {
            String line = lines.get(index).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                handler.accept(List.of(line.split("\\s+")));
            } catch (RuntimeException malformed) {
                out.println(file.getFileName() + ":" + (index + 1) + ": skipped malformed line: " + malformed.getMessage());
            }
        }
    }
}
