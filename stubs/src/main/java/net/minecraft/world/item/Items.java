// Stand-in for Minecraft's Items: the vanilla items the mod names, registered in that order, and
// the vanilla tag minecraft:coals.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item CHARCOAL = register("charcoal", new Item.Properties());
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().durability(1561));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE =
            register("netherite_upgrade_smithing_template", new Item.Properties());

    static {
        // The tag is bound in code here; Minecraft fills item tags from data packs when they load.
        BuiltInRegistries.ITEM.bindTag(ItemTags.COALS, COAL);
        BuiltInRegistries.ITEM.bindTag(ItemTags.COALS, CHARCOAL);
    }

    private Items() {
    }

    /** Loads this class, so the vanilla items are registered. */
    public static void bootstrap() {
    }

    private static Item register(String path, Item.Properties properties) {
        return register(Identifier.withDefaultNamespace(path), properties);
    }

    public static Item register(Identifier id, Item.Properties properties) {
        Item item = new Item(properties.setId(ResourceKey.create(Registries.ITEM, id)));
        BuiltInRegistries.ITEM.register(id, item);
        return item;
    }
}
