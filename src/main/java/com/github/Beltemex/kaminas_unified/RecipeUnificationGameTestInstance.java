/*
 * Defines a game-test instance type whose run delegates entirely to
 * RecipeUnificationGameTests.verifyRecipeBoundaries, with a codec that serializes only the test
 * data.
 */
package com.github.Beltemex.kaminas_unified;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

final class RecipeUnificationGameTestInstance extends GameTestInstance {
    /**
     * The codec reads and writes only the test data and rebuilds the instance through the
     * constructor.
     */
    static final MapCodec<RecipeUnificationGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    TestData.CODEC.forGetter(test -> test.testData)
            ).apply(instance, RecipeUnificationGameTestInstance::new));

    /**
     * Kept here because the codec's getter must read back the data passed to the superclass
     * constructor.
     */
    private final TestData<Holder<TestEnvironmentDefinition<?>>> testData;

    RecipeUnificationGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> testData) {
        super(testData);
        this.testData = testData;
    }

    @Override
    public void run(GameTestHelper helper) {
        RecipeUnificationGameTests.verifyRecipeBoundaries(helper);
    }

    @Override
    public MapCodec<? extends GameTestInstance> codec() {
        return CODEC;
    }

    @Override
    protected MutableComponent typeDescription() {
        // A fixed label for this test type, independent of the test data.
        return Component.literal("Recipe unification");
    }
}
