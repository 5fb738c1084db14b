// Stand-in for Minecraft's ItemStack: an item, a count and the components set on this stack.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, DataComponentPatch.EMPTY);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Item item, int count, DataComponentPatch components) {
        this.item = item;
        this.count = count;
        this.patch = new LinkedHashMap<>(components.values());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return patch.containsKey(type) ? (T) patch.get(type) : getItem().components().get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        patch.put(type, value);
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(patch);
    }

    public int getMaxStackSize() {
        Integer max = get(DataComponents.MAX_STACK_SIZE);
        return max == null ? 1 : max;
    }

    public boolean isStackable() {
        // A damageable item never stacks here; Minecraft also lets an undamaged damageable stack
        // count as stackable.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        // Only MAX_DAMAGE is checked here; Minecraft also needs a DAMAGE component and no
        // UNBREAKABLE.
        return get(DataComponents.MAX_DAMAGE) != null;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, getComponentsPatch());
    }

    /** A copy of this stack as another item, keeping count and components. */
    public ItemStack transmuteCopy(Item other) {
        return isEmpty() ? EMPTY : new ItemStack(other, count, getComponentsPatch());
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (patch.isEmpty() ? "" : " " + patch);
    }
}
