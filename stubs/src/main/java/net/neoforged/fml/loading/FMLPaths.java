// Stand-in for FML's FMLPaths: the game directory and the config folder inside it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDirectory) {
        for (FMLPaths path : values()) {
            path.absolute = gameDirectory.toAbsolutePath().normalize().resolve(path.relative);
        }
    }

    public Path get() {
        return absolute;
    }
}
