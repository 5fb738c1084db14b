/*
 * Checks the item-name scanner's static helpers without a server. identify splits a name into a
 * material and a form, or returns null, and normalize lowercases and joins the name's tokens.
 * shouldAppend decides whether a scanned group may be added beside the existing ones.
 */
package com.github.Beltemex.kaminas_unified;

import static org.junit.jupiter.api.Assertions.*;

import com.github.Beltemex.kaminas_unified.AutomaticItemScanner.MaterialForm;
import com.github.Beltemex.kaminas_unified.GroupConfiguration.Group;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class AutomaticItemScannerTest {
    /**
     * The expected value is a record, so equality is by material and form; the input doubles as
     * the failure message, so a failing case names itself.
     */
    private static void assertForm(String input, String material, String form) {
        assertEquals(new MaterialForm(material, form), AutomaticItemScanner.identify(input), input);
    }

    @Test
    void identifyFindsMaterialAndForm() {
        assertForm("iron_ingot", "iron", "ingot");
        assertForm("raw_iron", "iron", "raw");
        assertForm("raw_material_iron", "iron", "raw_material");
        // A case change counts as a token break, so rawIron_Block gives material iron and the
        // joined form raw_block.
        assertForm("rawIron_Block", "iron", "raw_block");
        assertForm("iron_storage_block", "iron", "storage_block");
        // Word order, spaces and the filler word "of" do not change the result: this gives the
        // same form as rawIron_Block.
        assertForm("Block of Raw Iron", "iron", "raw_block");
        assertForm("block_of_iron", "iron", "block");
        assertForm("dark_steel_nugget", "dark_steel", "nugget");
    }

    @Test
    void identifyRefusesMissingFormMaterialOrExcludedTokens() {
        // In turn: empty input, a form with no material, a material with no known form, and names
        // that carry slab, sword or stairs.
        for (var input : List.of("", "ingot", "iron_thing", "iron_slab_block", "raw_sword_block",
                "block_of_stairs")) {
            assertNull(AutomaticItemScanner.identify(input), input);
        }
    }

    @Test
    void normalizeJoinsLowercasedTokens() {
        assertEquals("rawiron", AutomaticItemScanner.normalize("Raw_Iron"));
        assertEquals("rawironblock", AutomaticItemScanner.normalize("rawIron--Block"));
    }

    @Test
    void shouldAppendRefusesTakenNamesAndIds() {
        var existing = List.of(new Group("iron_ingot", List.of("a:ingot")));
        var ids = List.of("b:copper", "c:copper");
        // The fourth argument holds taken item IDs and the fifth taken group names; a claimed
        // a:ingot does not block a group made of copper IDs.
        assertTrue(AutomaticItemScanner.shouldAppend("copper_ingot", ids, existing, Set.of("a:ingot"), Set.of("x")));
        assertFalse(AutomaticItemScanner.shouldAppend("copper_ingot", ids, existing, Set.of(), Set.of("copper_ingot")));
        assertFalse(AutomaticItemScanner.shouldAppend("iron_ingot", ids, existing, Set.of(), Set.of()));
        assertFalse(AutomaticItemScanner.shouldAppend("copper_ingot", ids, existing, Set.of("c:copper"), Set.of()));
    }
}
