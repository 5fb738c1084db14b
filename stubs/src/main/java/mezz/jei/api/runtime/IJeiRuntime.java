// Stand-in for JEI's IJeiRuntime: access to JEI while it runs.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
