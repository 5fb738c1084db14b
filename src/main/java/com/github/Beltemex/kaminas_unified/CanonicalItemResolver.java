/*
 * Maps each configured item to its group's canonical item. The first ID of a non-empty group maps
 * to itself and every later ID maps to that first one, with IDs turned into items by the supplied
 * function. An item listed in several groups keeps the entry from the last group that lists it,
 * and an item in no group maps to itself.
 */
package com.github.Beltemex.kaminas_unified;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

final class CanonicalItemResolver<T> {
    private final Map<T, T> canonicalByItem;

    private CanonicalItemResolver(Map<T, T> canonicalByItem) {
        this.canonicalByItem = Collections.unmodifiableMap(new LinkedHashMap<>(canonicalByItem));
    }

    static <T> CanonicalItemResolver<T> fromGroups(List<GroupConfiguration.Group> groups,
                                                   Function<String, T> resolveItem) {
        Map<T, T> canonicalByItem = new LinkedHashMap<>();
        for (GroupConfiguration.Group group : groups) {
            List<String> items = group.itemIds();
            if (items.isEmpty()) {
                continue;
            }
            String targetId = items.getFirst();
            // A null from resolveItem throws NullPointerException, so one unresolvable ID aborts
            // the whole build.
            T targetItem = Objects.requireNonNull(resolveItem.apply(targetId));
            canonicalByItem.put(targetItem, targetItem);
            for (String itemId : items.subList(1, items.size())) {
                T replacementItem = Objects.requireNonNull(resolveItem.apply(itemId));
                canonicalByItem.put(replacementItem, targetItem);
            }
        }
        return new CanonicalItemResolver<>(canonicalByItem);
    }

    T canonicalFor(T item) {
        return canonicalByItem.getOrDefault(item, item);
    }

    /**
     * Scans every mapping in group order and returns each key whose target equals this item's
     * canonical.
     */
    List<T> equivalentsFor(T item) {
        T canonical = canonicalFor(item);
        return canonicalByItem.entrySet().stream()
                .filter(entry -> Objects.equals(entry.getValue(), canonical))
                .map(Map.Entry::getKey)
                .toList();
    }

    Map<T, T> mappings() {
        return canonicalByItem;
    }
}
