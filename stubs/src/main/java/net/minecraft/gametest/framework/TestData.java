// Stand-in for Minecraft's TestData: a game test's environment, structure and tick budget.
package net.minecraft.gametest.framework;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks,
                                        int setupTicks, boolean required) {
    public static final MapCodec<TestData<Holder<TestEnvironmentDefinition<?>>>> CODEC = new MapCodec<>();
}
