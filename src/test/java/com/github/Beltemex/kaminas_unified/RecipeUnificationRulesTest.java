/*
 * Tests the server-free rules of recipe unification over plain strings. They cover grouping from
 * tag memberships, which items count as replaced, widening ingredient choices, matching through
 * aliases, and rewriting stacks. A single resolver whose group g lists a, b, c makes a canonical
 * and b and c its aliases. The local Stack record plays the part of an item stack through the
 * lambdas passed in.
 */
package com.github.Beltemex.kaminas_unified;

import static org.junit.jupiter.api.Assertions.*;

import com.github.Beltemex.kaminas_unified.GroupConfiguration.Group;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import org.junit.jupiter.api.Test;

class RecipeUnificationRulesTest {
    private final CanonicalItemResolver<String> resolver = CanonicalItemResolver.fromGroups(
            List.of(new Group("g", List.of("a", "b", "c"))), Function.identity());

    private record Stack(String item, int count) {
    }

    @Test
    void tagMembershipsMergeIntoRankedGroups() {
        var tags = new LinkedHashMap<String, List<String>>();
        tags.put("c:ingots/b", List.of("m:y", "z:z", "Bad Id"));
        tags.put("c:ingots/a", List.of("m:y", "m:x"));
        tags.put("c:ingots/single", List.of("s:w", "s:w", "BAD"));
        tags.put("other:ingots/x", List.of("q:1", "q:2"));
        tags.put("Not A Tag", List.of("r:1", "r:2"));
        tags.put("c:ingots/d", List.of("b:2", "a.b:1", "a:9", "a:2"));
        var patterns = Config.parseItemTagPatterns(List.of("c:ingots/*"), w -> {});
        // other:ingots/x and Not A Tag fail the pattern. single has one valid ID after dedup and
        // dropping BAD, so it yields nothing. b and a share m:y and merge; priority z before m
        // puts z:z first and names the group. d has no ranked mod and sorts by namespace then
        // path, so a.b:1 follows a:9. The output is ordered by name, and the repeated z is
        // harmless.
        assertEquals(List.of(
                new Group("tag_a_2", List.of("a:2", "a:9", "a.b:1", "b:2")),
                new Group("tag_z_z", List.of("z:z", "m:x", "m:y"))),
                RecipeUnificationManager.groupsFromTagMemberships(tags, patterns, List.of("z", "m", "z")));
    }

    @Test
    void replacedItemsAndCanonicalChoices() {
        // The replaced items are the group's non-canonical members.
        assertEquals(Set.of("b", "c"), RecipeUnification.replacedItems(resolver));
        // The given choices stay first. c brings in its group's missing members a and b, and
        // unmapped x adds nothing.
        assertEquals(List.of("c", "x", "a", "b"), RecipeUnification.addCanonicalChoices(
                List.of("c", "x"), resolver, Function.identity(), Function.identity()));
    }

    @Test
    void canonicalInputMatchesThroughAliasesOnly() {
        // b's canonical a satisfies the predicate even though a is not among the choices.
        assertTrue(RecipeUnification.matchesCanonicalInput("b", List.of("x"), resolver, "a"::equals));
        assertTrue(RecipeUnification.matchesCanonicalInput("a", List.of("b"), resolver, "b"::equals));
        assertTrue(RecipeUnification.matchesCanonicalInput("b", List.of("c"), resolver, "c"::equals));
        // An item in no group never matches, even when the predicate accepts everything.
        assertFalse(RecipeUnification.matchesCanonicalInput("z", List.of("b", "z"), resolver, item -> true));
        var calls = new ArrayList<String>();
        Predicate<String> refuse = item -> calls.add(item) && false;
        // The predicate is tried only on other members of a's group, once each, never on a itself
        // or on the unmapped x.
        assertFalse(RecipeUnification.matchesCanonicalInput("a", List.of("b", "b", "x", "c", "a"), resolver, refuse));
        assertEquals(List.of("b", "c"), calls);
    }

    @Test
    void canonicalizeStackReplacesOnlyValidMappedStacks() {
        // Any stack of a with 64 or more items counts as invalid.
        Predicate<Stack> valid = stack -> !stack.item().equals("a") || stack.count() < 64;
        var empty = new Stack("b", 0);
        var unmapped = new Stack("z", 3);
        var oversized = new Stack("b", 64);
        // Returned as the same instance: an empty stack, an unmapped item, and a stack whose
        // canonical form, 64 of a, would be invalid.
        for (var same : List.of(empty, unmapped, oversized)) {
            assertSame(same, canonicalize(same, valid));
        }
        // c maps to a and the count is kept.
        assertEquals(new Stack("a", 5), canonicalize(new Stack("c", 5), valid));
    }

    private Stack canonicalize(Stack stack, Predicate<Stack> valid) {
        // In order: the stack, its item, the resolver, the emptiness test, a rebuild with a new
        // item, and the validity check for the rebuilt stack.
        return RecipeUnification.canonicalizeStack(stack, Stack::item, resolver, s -> s.count() == 0,
                (s, item) -> new Stack(item, s.count()), valid);
    }
}
