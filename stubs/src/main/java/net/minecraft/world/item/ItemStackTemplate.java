// Stand-in for Minecraft's ItemStackTemplate: the item, count and components a recipe produces.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;

public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    public ItemStackTemplate(Item item, int count, DataComponentPatch components) {
        this(item.builtInRegistryHolder(), count, components);
    }

    public static ItemStackTemplate fromStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.getComponentsPatch());
    }

    public ItemStack create() {
        return new ItemStack(item.value(), count, components);
    }

    /** A stack with the given count and this template's components, then the additional patch. */
    public ItemStack apply(int count, DataComponentPatch additionalPatch) {
        Map<DataComponentType<?>, Object> merged = new LinkedHashMap<>(components.values());
        merged.putAll(additionalPatch.values());
        return new ItemStack(item.value(), count, new DataComponentPatch(merged));
    }
}
