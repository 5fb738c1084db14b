/*
 * Removes items that RecipeUnification reports as replaced from the creative tabs as their
 * contents are built.
 */
package com.github.Beltemex.kaminas_unified;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public final class CreativeTabUnification {

    private CreativeTabUnification() {
    }

    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The search tab is skipped here; removing from every other tab with
        // PARENT_AND_SEARCH_TABS also takes the stacks out of search.
        if (event.getTabKey().equals(CreativeModeTabs.SEARCH)) {
            return;
        }
        var replacedItems = RecipeUnification.replacedItems();
        // Returns early so no tab entries are scanned when nothing has been replaced.
        if (replacedItems.isEmpty()) {
            return;
        }
        event.removeIf(stack -> replacedItems.contains(stack.getItem()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
