// Stand-in for Minecraft's GameTestInstance: one game test, run against a helper.
package net.minecraft.gametest.framework;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.MutableComponent;

public abstract class GameTestInstance {
    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
    }

    public abstract void run(GameTestHelper helper);

    public abstract MapCodec<? extends GameTestInstance> codec();

    protected abstract MutableComponent typeDescription();
}
