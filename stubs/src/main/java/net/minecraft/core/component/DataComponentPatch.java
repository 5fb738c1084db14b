// Stand-in for Minecraft's DataComponentPatch: component values set on top of an item's defaults.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This patch can only set values, while Minecraft's patches can also remove a default component.
 */
public record DataComponentPatch(Map<DataComponentType<?>, Object> values) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public DataComponentPatch {
        values = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            values.put(type, value);
            return this;
        }

        public DataComponentPatch build() {
            return new DataComponentPatch(values);
        }
    }
}
