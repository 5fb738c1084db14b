/*
 * Reads group definitions from TOML text: each top-level key names a group whose table holds an
 * items array of ID strings. For example, a table iron with items = ["minecraft:iron_ingot",
 * "mekanism:ingot_iron"] becomes Group("iron", those two IDs). Values that are not tables, tables
 * without an items list, and non-string elements are skipped with a warning rather than failing
 * the parse.
 */
package com.github.Beltemex.kaminas_unified;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

final class GroupConfiguration {
    private GroupConfiguration() {
    }

    static List<Group> parse(String toml, Consumer<String> warning) {
        var parsed = new TomlParser().parse(new StringReader(toml));
        List<Group> groups = new ArrayList<>();
        for (var entry : parsed.valueMap().entrySet()) {
            if (!(entry.getValue() instanceof UnmodifiableConfig group)) {
                warning.accept("Ignoring group '" + entry.getKey() + "': expected a TOML table.");
                continue;
            }
            var items = group.get("items");
            if (!(items instanceof List<?> values)) {
                warning.accept("Ignoring group '" + entry.getKey() + "': 'items' must be a list of item IDs.");
                continue;
            }
            List<String> ids = new ArrayList<>();
            for (Object value : values) {
                if (value instanceof String id) {
                    ids.add(id);
                } else {
                    warning.accept("Ignoring a non-string item ID in group '" + entry.getKey() + "'.");
                }
            }
            groups.add(new Group(entry.getKey(), ids));
        }
        // Returns a mutable list, unlike the List.copyOf results in Config.
        return groups;
    }

    record Group(String name, List<String> itemIds) {
        Group {
            // The copy makes itemIds immutable and detached from the caller's list; List.copyOf
            // also rejects null elements.
            itemIds = List.copyOf(itemIds);
        }
    }
}
