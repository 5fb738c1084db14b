// Stand-in for JEI's IModPlugin: a mod's entry point into JEI.
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;

public interface IModPlugin {
    /** A unique id for this plugin. */
    Identifier getPluginUid();

    /** Called once JEI's runtime is ready. */
    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
    }

    /** Called when JEI's runtime goes away, for example on leaving a world. */
    default void onRuntimeUnavailable() {
    }
}
