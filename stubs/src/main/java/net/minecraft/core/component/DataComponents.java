// Stand-in for Minecraft's DataComponents: the component types the mod and the stand-in items use.
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");
    public static final DataComponentType<Integer> REPAIR_COST = new DataComponentType<>("repair_cost");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("item_name");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    /** The stand-in trim: the material item a smithing trim applied. */
    public static final DataComponentType<Identifier> TRIM = new DataComponentType<>("trim");
    /** The defaults every item starts with (the game's holds more of them, such as lore and rarity). */
    public static final DataComponentMap COMMON_ITEM_COMPONENTS = new DataComponentMap(Map.of(MAX_STACK_SIZE, 64, REPAIR_COST, 0));

    private DataComponents() {
    }
}
