// Stand-in for Minecraft's Level: a world, on the server or client side.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;

public abstract class Level {
    private final boolean clientSide;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.of();
    }

    /** The server this level runs on; null on the client. */
    public abstract MinecraftServer getServer();
}
