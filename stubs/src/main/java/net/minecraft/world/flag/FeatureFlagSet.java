// Stand-in for Minecraft's FeatureFlagSet: the experimental features a world enables.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public static FeatureFlagSet of() {
        return new FeatureFlagSet(Set.of());
    }
}
