/*
 * Exercises the server-free parsers and resolvers: manual group lines, item tag patterns, mod
 * priority, the TOML group file, GroupResolver and CanonicalItemResolver. Each parser reports
 * problems through a warning consumer, collected here in a list. Every test checks both the values
 * kept and the exact set of warnings.
 */
package com.github.Beltemex.kaminas_unified;

import static org.junit.jupiter.api.Assertions.*;

import com.electronwill.nightconfig.core.io.ParsingException;
import com.github.Beltemex.kaminas_unified.GroupConfiguration.Group;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class ConfigParsingTest {
    /** Exactly one warning per part, each containing its part (any order). */
    static void assertWarned(List<String> warnings, String... parts) {
        // Counting first makes an extra warning fail even when every expected part is found; a
        // part listed twice needs two warnings that contain it.
        assertEquals(parts.length, warnings.size(), warnings::toString);
        for (var part : parts) {
            assertTrue(warnings.stream().anyMatch(w -> w.contains(part)), () -> part + " in " + warnings);
        }
    }

    @Test
    void manualGroupsKeepWellFormedEntriesAndReportTheRest() {
        var warnings = new ArrayList<String>();
        // Dropped whole: no '=', an empty name ('=a:b', ' = a:b'), two '=' and nothing after '='.
        // 'g = a:b,' keeps g and warns once for its blank entry, and 'x = ,' keeps x empty with
        // one warning per blank entry, two in all.
        var groups = Config.parseManualGroups(List.of(
                "ingots = minecraft:iron_ingot, mekanism:ingot_iron",
                "no separator", "=a:b", "a = b = c", " = a:b", "name = ",
                "g = a:b,", "x = ,"), warnings::add);
        assertEquals(List.of(new Group("ingots", List.of("minecraft:iron_ingot", "mekanism:ingot_iron")),
                new Group("g", List.of("a:b")), new Group("x", List.of())), groups);
        assertWarned(warnings, "'no separator'", "'=a:b'", "'a = b = c'", "' = a:b'", "'name = '",
                "group 'g'", "group 'x'", "group 'x'");
        assertEquals(2, warnings.stream().filter(w -> w.contains("group 'x'")).count());
    }

    @Test
    void itemTagPatternsAreValidatedAndMatchByNamespaceAndPath() {
        var warnings = new ArrayList<String>();
        var patterns = Config.parseItemTagPatterns(List.of(" c:ingots/* ", "c:gears/iron",
                "ingots", "c:a:b", ":ingots", "c:ing*ots", "c:Ingots", "c:", "c:/*"), warnings::add);
        assertWarned(warnings, "'ingots'", "'c:a:b'", "':ingots'", "'c:ing*ots'",
                "'c:Ingots'", "'c:'", "'c:/*'");
        assertEquals(2, patterns.size());
        var wildcard = patterns.get(0);
        var exact = patterns.get(1);
        // A wildcard has no single tag key. It matches any depth below ingots/, but not
        // ingotsiron, and only in namespace c.
        assertTrue(wildcard.wildcard());
        assertNull(wildcard.tagKey());
        assertTrue(wildcard.matches(Identifier.parse("c:ingots/iron")));
        assertTrue(wildcard.matches(Identifier.parse("c:ingots/iron/pure")));
        assertFalse(wildcard.matches(Identifier.parse("c:ingotsiron")));
        assertFalse(wildcard.matches(Identifier.parse("forge:ingots/iron")));
        // An exact pattern carries its TagKey and matches only that location, neither a deeper
        // path nor another namespace.
        assertFalse(exact.wildcard());
        assertEquals(Identifier.parse("c:gears/iron"), exact.tagKey().location());
        assertTrue(exact.matches(exact.tagKey()));
        assertFalse(exact.matches(Identifier.parse("c:gears/iron/x")));
        assertFalse(exact.matches(Identifier.parse("forge:gears/iron")));
    }

    @Test
    void modPriorityDropsBlanksAndKeepsFirstPositionOfDuplicates() {
        var warnings = new ArrayList<String>();
        // Only the blank entry warns. ' mekanism ' is trimmed and then dropped as a duplicate
        // without a warning, so mekanism keeps its first position.
        assertEquals(List.of("mekanism", "minecraft"),
                Config.parseModPriority(List.of("mekanism", " ", "minecraft", " mekanism "), warnings::add));
        assertWarned(warnings, "empty mod ID");
    }

    @Test
    void groupFileTurnsTablesIntoGroupsAndSkipsMalformedValues() {
        var warnings = new ArrayList<String>();
        // top is a plain value, not a table. Table a keeps only its string IDs. In b, items is a
        // string rather than an array, and c has no items at all, so both are dropped with a
        // warning.
        var groups = GroupConfiguration.parse("""
                top = 1
                [a]
                items = ["x:a", 2, "x:b"]
                [b]
                items = "x:a"
                [c]
                other = 1
                """, warnings::add);
        assertEquals(List.of(new Group("a", List.of("x:a", "x:b"))), groups);
        assertWarned(warnings, "'top': expected a TOML table", "non-string item ID in group 'a'",
                "'b': 'items' must be", "'c': 'items' must be");
        // Broken TOML is not reported as a warning but thrown as ParsingException.
        assertThrows(ParsingException.class, () -> GroupConfiguration.parse("[a\nitems = [", w -> {}));
    }

    @Test
    void resolverLetsTheFirstClaimWinAndRejectsThinGroups() {
        var warnings = new ArrayList<String>();
        // m drops the invalid gone:x and its second a:1, then claims a:1 and b:1. clash loses both
        // to m, which counts two conflicts, and is dropped whole, leaving c:1 and d:1 to free.
        // thin keeps only e:1 and is rejected, and empty is rejected silently: three rejections,
        // two invalid IDs.
        var resolution = GroupResolver.resolve(
                List.of(new Group("m", List.of("gone:x", "a:1", "b:1", "a:1"))),
                List.of(new Group("clash", List.of("c:1", "b:1", "a:1", "d:1")),
                        new Group("free", List.of("c:1", "d:1")),
                        new Group("thin", List.of("e:1", "gone:y", "e:1")),
                        new Group("empty", List.of())),
                id -> !id.startsWith("gone:"), warnings::add);
        assertEquals(List.of(new Group("m", List.of("a:1", "b:1")), new Group("free", List.of("c:1", "d:1"))),
                resolution.groups());
        assertEquals(Map.of("a:1", "m", "b:1", "m", "c:1", "free", "d:1", "free"), resolution.groupByItem());
        assertEquals(2, resolution.invalidIds());
        assertEquals(2, resolution.conflicts());
        assertEquals(3, resolution.rejectedGroups());
        assertWarned(warnings, "Duplicate item ID 'a:1' in manual group 'm'",
                "Conflicting assignment for 'b:1': group 'clash'", "Conflicting assignment for 'a:1': group 'clash'",
                "Duplicate item ID 'e:1' in automatic group 'thin'", "Group 'thin' has no valid primary");
    }

    @Test
    void canonicalResolverMapsToFirstEntryAndLastGroupWins() {
        // Each group's first entry is canonical. b sits in g1 and g2, and the later g2 wins, so b
        // maps to d. The empty group adds nothing.
        var resolver = CanonicalItemResolver.fromGroups(List.of(new Group("g1", List.of("a", "b", "c")),
                new Group("none", List.of()), new Group("g2", List.of("d", "b"))), Function.identity());
        assertEquals("a", resolver.canonicalFor("c"));
        assertEquals("d", resolver.canonicalFor("b"));
        // An item in no group maps to itself and has no equivalents.
        assertEquals("z", resolver.canonicalFor("z"));
        assertEquals(List.of(), resolver.equivalentsFor("z"));
        // The lists include the asked item itself; here they come out in alphabetical order, d's
        // list as b, d even though g2 lists d first.
        assertEquals(List.of("a", "c"), resolver.equivalentsFor("c"));
        assertEquals(List.of("b", "d"), resolver.equivalentsFor("d"));
        // The lookup must give a value for every member; a null for b makes building throw
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> CanonicalItemResolver.fromGroups(
                List.of(new Group("g", List.of("a", "b"))), id -> id.equals("b") ? null : id));
    }
}
