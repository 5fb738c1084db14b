// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: a creative tab's entries being built,
// for the tab itself and for the search tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> parentEntries;
    private final List<ItemStack> searchEntries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<ItemStack> entries) {
        this.tabKey = tabKey;
        // These plain lists keep duplicate stacks, unlike NeoForge, whose entry sets drop a stack
        // that matches one already present in item and components.
        this.parentEntries = new ArrayList<>(entries);
        this.searchEntries = new ArrayList<>(entries);
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void removeIf(Predicate<ItemStack> filter, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) parentEntries.removeIf(filter);
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) searchEntries.removeIf(filter);
    }

    public List<ItemStack> getParentEntries() {
        return List.copyOf(parentEntries);
    }

    public List<ItemStack> getSearchEntries() {
        return List.copyOf(searchEntries);
    }
}
