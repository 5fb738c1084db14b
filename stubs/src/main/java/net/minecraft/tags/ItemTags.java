// Stand-in for Minecraft's ItemTags: the vanilla item tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> COALS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("coals"));

    private ItemTags() {
    }
}
