// Stand-in for Minecraft's GameTestInstance: one game test, run against a helper.
package net.minecraft.gametest.framework;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.MutableComponent;

public abstract class GameTestInstance {
    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.info = info;
    }

    public TestData<Holder<TestEnvironmentDefinition<?>>> info() {
        return info;
    }

    public abstract void run(GameTestHelper helper);

    public abstract MapCodec<? extends GameTestInstance> codec();

    protected abstract MutableComponent typeDescription();
}
