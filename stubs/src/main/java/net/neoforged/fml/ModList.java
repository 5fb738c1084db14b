// Stand-in for FML's ModList: which mods are loaded.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static volatile ModList instance = new ModList(Set.of("minecraft", "neoforge"));
    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return instance;
    }

    /** Called by the loader once it knows every mod. */
    public static void setLoadedMods(Collection<String> modIds) {
        instance = new ModList(Set.copyOf(modIds));
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
