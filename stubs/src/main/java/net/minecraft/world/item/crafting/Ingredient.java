// Stand-in for Minecraft's Ingredient: accepts exactly the items of its holder set.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final HolderSet<Item> values;

    private Ingredient(HolderSet<Item> values) {
        this.values = values;
    }

    public static Ingredient of(HolderSet<Item> values) {
        return new Ingredient(values);
    }

    public static Ingredient of(Item item) {
        return of(Stream.of(item));
    }

    public static Ingredient of(Stream<Item> items) {
        return of(HolderSet.direct(items.map(Item::builtInRegistryHolder).toList()));
    }

    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && values.contains(stack.getItem().builtInRegistryHolder());
    }

    public boolean acceptsItem(Holder<Item> item) {
        return values.contains(item);
    }

    public Stream<Holder<Item>> items() {
        return values.stream();
    }

    public HolderSet<Item> getValues() {
        return values;
    }

    public Optional<Holder<Item>> getSingleItem() {
        List<Holder<Item>> items = values.stream().toList();
        return items.size() == 1 ? Optional.of(items.getFirst()) : Optional.empty();
    }

    /** The stand-in has no custom ingredient types; every ingredient is a plain holder set. */
    public boolean isCustom() {
        return false;
    }
}
