// Stand-in for Minecraft's client: the stand-in runs client work on the server's thread, at once.
package net.minecraft.client;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
