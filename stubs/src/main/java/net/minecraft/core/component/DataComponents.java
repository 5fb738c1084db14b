// Stand-in for Minecraft's DataComponents: the component types the mod and the stand-in items use.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    /** The stand-in trim: the material item a smithing trim applied. */
    public static final DataComponentType<Identifier> TRIM = new DataComponentType<>("trim");

    private DataComponents() {
    }
}
