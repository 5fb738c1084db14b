/*
 * Creates and reads the item-unification config files. prepare makes sure the directory and the
 * automatic groups file exist, writing the template only when the file is missing so edits are
 * kept, and returns its path; load parses a file into groups and forwards parser warnings to the
 * log under the given label.
 */
package com.github.Beltemex.kaminas_unified;

import com.electronwill.nightconfig.core.io.ParsingException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;

final class UnificationConfigFiles {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String AUTOMATIC_TEMPLATE = """
# Automatically discovered item groups.
# High-confidence suggestions are appended by the startup scan or /dkid rescan.
# Preserve the first ID if you edit a group's canonical choice.
""";

    private UnificationConfigFiles() {
    }

    static Paths prepare(Path directory) {
        Path automatic = directory.resolve("kaminas-unified-auto.toml");
        ensureFile(automatic, AUTOMATIC_TEMPLATE);
        return new Paths(automatic);
    }

    static LoadResult load(Path file, String label) {
        try {
            return new LoadResult(GroupConfiguration.parse(Files.readString(file),
                    message -> LOGGER.warn("{}: {}", label, message)), true);
        } catch (IOException | ParsingException exception) {
            LOGGER.error("Could not read {} item-unification config '{}'; no groups from this file will be applied.", label, file, exception);
            // The false flag lets callers tell an unreadable file from one that simply defines no
            // groups.
            return new LoadResult(List.of(), false);
        }
    }

    private static void ensureFile(Path file, String content) {
        try {
            Files.createDirectories(file.getParent());
            if (Files.notExists(file)) Files.writeString(file, content);
        } catch (IOException exception) {
            // A creation failure is only logged; prepare still returns the path.
            LOGGER.error("Could not create item-unification config '{}'.", file, exception);
        }
    }

    record Paths(Path automatic) {
    }

    record LoadResult(List<GroupConfiguration.Group> groups, boolean readable) {
    }
}
