// Stand-in for Minecraft's CreativeModeTabs: the keys of creative tabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> SEARCH = key(Identifier.withDefaultNamespace("search"));

    private CreativeModeTabs() {
    }

    public static ResourceKey<CreativeModeTab> key(Identifier id) {
        return ResourceKey.create(REGISTRY, id);
    }
}
