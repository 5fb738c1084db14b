// Stand-in for Minecraft's TestEnvironmentDefinition: world set-up applied around a game test.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.Holder;

public interface TestEnvironmentDefinition<SavedDataType> {
    /** Applies every listed definition; an empty list applies nothing. */
    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
    }
}
