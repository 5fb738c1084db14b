// Stand-in for Minecraft's GameTestHelper: assertions and the level a game test runs in.
package net.minecraft.gametest.framework;

import net.minecraft.server.level.ServerLevel;

/**
 * Wraps only a level; succeed just sets a flag instead of finishing a running test.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }
}
