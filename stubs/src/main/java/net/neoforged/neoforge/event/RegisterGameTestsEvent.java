// Stand-in for NeoForge's RegisterGameTestsEvent: mods register game tests and their environments;
// the game-test runner keeps them.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final List<RegisteredTest> tests = new ArrayList<>();

    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier id, TestEnvironmentDefinition<?> definition) {
        // The id is ignored and nothing is registered. The definition comes back as a direct
        // holder, while NeoForge registers it under the id.
        return Holder.direct(definition);
    }

    public void registerTest(Identifier id,
                             Function<TestData<Holder<TestEnvironmentDefinition<?>>>, ? extends GameTestInstance> factory,
                             TestData<Holder<TestEnvironmentDefinition<?>>> data) {
        tests.add(new RegisteredTest(id, factory, data));
    }

    public List<RegisteredTest> getTests() {
        return List.copyOf(tests);
    }

    public record RegisteredTest(Identifier id,
                                 Function<TestData<Holder<TestEnvironmentDefinition<?>>>, ? extends GameTestInstance> factory,
                                 TestData<Holder<TestEnvironmentDefinition<?>>> data) {
    }
}
