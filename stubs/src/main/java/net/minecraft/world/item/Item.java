// Stand-in for Minecraft's Item: an item type with its default components (the common ones, name and model) and crafting remainder.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final Identifier id;
    private final DataComponentMap components;
    private final Item craftingRemainder;

    public Item(Properties properties) {
        this.id = properties.id.location();
        Map<DataComponentType<?>, Object> values = new LinkedHashMap<>(DataComponents.COMMON_ITEM_COMPONENTS.values());
        values.put(DataComponents.MAX_STACK_SIZE, properties.maxDamage > 0 ? 1 : properties.maxStackSize);
        // Minecraft's durability also sets a DAMAGE component of 0; this stub sets none.
        if (properties.maxDamage > 0) values.put(DataComponents.MAX_DAMAGE, properties.maxDamage);
        // A literal of the description ID here, where Minecraft makes the name translatable from
        // that key.
        values.put(DataComponents.ITEM_NAME, Component.literal(getDescriptionId()));
        values.put(DataComponents.ITEM_MODEL, id);
        this.components = new DataComponentMap(Map.copyOf(values));
        this.craftingRemainder = properties.craftingRemainder;
    }

    public String getDescriptionId() {
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public DataComponentMap components() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The item left in the crafting grid after this one is used, or null. */
    public Item getCraftingRemainder() {
        return craftingRemainder;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return id.toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private int maxDamage;
        private Item craftingRemainder;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        public Properties craftRemainder(Item craftingRemainder) {
            this.craftingRemainder = craftingRemainder;
            return this;
        }
    }
}
