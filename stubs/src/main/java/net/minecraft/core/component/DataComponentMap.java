// Stand-in for Minecraft's DataComponentMap: an item's component values by type.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Set;

public record DataComponentMap(Map<DataComponentType<?>, Object> values) {
    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) values.get(type);
    }
}
