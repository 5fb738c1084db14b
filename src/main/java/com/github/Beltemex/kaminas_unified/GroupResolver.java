/*
 * Merges manual and automatic groups into the final set. Manual groups are checked first, so where
 * groups overlap the manual one keeps its items and the later group is rejected whole. Within each
 * group, only IDs the predicate accepts are kept, and duplicates are dropped. A group needs at
 * least two distinct valid items, and its first valid item becomes the canonical one. The
 * Resolution carries the accepted groups, an item-to-group-name lookup and counts of what was
 * discarded.
 */
package com.github.Beltemex.kaminas_unified;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

final class GroupResolver {
    private GroupResolver() {
    }

    static Resolution resolve(List<GroupConfiguration.Group> manualGroups,
                              List<GroupConfiguration.Group> automaticGroups,
                              Predicate<String> isAvailableItem, Consumer<String> warning) {
        List<GroupConfiguration.Group> groups = new ArrayList<>();
        Map<String, String> groupByItem = new LinkedHashMap<>();
        int invalidItems = 0;
        int conflictingAssignments = 0;
        int rejectedGroups = 0;
        var orderedGroups = new ArrayList<SourceGroup>();
        // Adding manual groups first gives them priority in conflict checks.
        manualGroups.forEach(group -> orderedGroups.add(new SourceGroup("manual", group)));
        automaticGroups.forEach(group -> orderedGroups.add(new SourceGroup("automatic", group)));

        for (var source : orderedGroups) {
            var group = source.group();
            LinkedHashSet<String> items = new LinkedHashSet<>();
            boolean hasConflict = false;
            String primary = null;
            for (var itemId : group.itemIds()) {
                // Unavailable IDs are counted but not warned about one by one.
                if (!isAvailableItem.test(itemId)) {
                    invalidItems++;
                    continue;
                }
                // Duplicates inside a group are warned about but not counted in any total.
                if (!items.add(itemId)) {
                    warning.accept("Duplicate item ID '" + itemId + "' in " + source.source()
                        + " group '" + group.name() + "'; ignoring duplicate.");
                    continue;
                }
                // The first accepted ID stays first in the resolved list.
                if (primary == null) {
                    primary = itemId;
                }
                // Scanning continues after a conflict, so every overlapping item is warned about
                // and counted.
                var existing = groupByItem.get(itemId);
                if (existing != null) {
                    warning.accept("Conflicting assignment for '" + itemId + "': group '" + group.name()
                        + "' (" + source.source() + ") overlaps group '" + existing
                        + "'; rejecting the later group.");
                    conflictingAssignments++;
                    hasConflict = true;
                }
            }

            if (hasConflict) {
                rejectedGroups++;
                continue;
            }
            // Example: a group listing the same ID twice keeps one item and is rejected; manual
            // [A, B] followed by automatic [B, C] rejects the automatic group and leaves C
            // unassigned.
            if (primary == null || items.size() < 2) {
                // Groups that listed no IDs at all are rejected without a warning but still
                // counted.
                if (!group.itemIds().isEmpty()) {
                    warning.accept("Group '" + group.name()
                        + "' has no valid primary item or fewer than two valid, distinct items and will not be applied.");
                }
                rejectedGroups++;
                continue;
            }

            var ids = List.copyOf(items);
            // Only accepted groups claim their items, so a rejected group never blocks later ones.
            for (var id : ids) {
                groupByItem.put(id, group.name());
            }
            groups.add(new GroupConfiguration.Group(group.name(), ids));
        }
        // Map.copyOf returns an immutable map and does not keep the LinkedHashMap's insertion
        // order.
        return new Resolution(List.copyOf(groups), Map.copyOf(groupByItem),
            invalidItems, conflictingAssignments, rejectedGroups);
    }

    /**
     * invalidIds counts each occurrence of an unavailable ID, and conflicts counts each
     * overlapping item, not each group.
     */
    record Resolution(List<GroupConfiguration.Group> groups, Map<String, String> groupByItem,
                      int invalidIds, int conflicts, int rejectedGroups) {
    }

    private record SourceGroup(String source, GroupConfiguration.Group group) {
    }
}
