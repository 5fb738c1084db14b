/*
 * Acts as the mod entry point. It wires listeners onto the mod event bus and registers a game-test
 * instance type under "recipe_unification". It also registers the spec as a LOCAL config stored in
 * "kaminas_unified-local.toml". UnificationService initialization is deferred to the work queue of
 * common setup.
 */
package com.github.Beltemex.kaminas_unified;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Kaminas_unified.MODID)
public class Kaminas_unified {
    public static final String MODID = "kaminas_unified";

    private static final DeferredRegister<MapCodec<? extends GameTestInstance>> TEST_INSTANCE_TYPES =
        DeferredRegister.create(Registries.TEST_INSTANCE_TYPE, MODID);

    static {
        // Runs during class initialization, so the entry already exists when the constructor
        // attaches the register to the bus.
        TEST_INSTANCE_TYPES.register("recipe_unification", () -> RecipeUnificationGameTestInstance.CODEC);
    }

    public Kaminas_unified(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(RecipeUnificationGameTests::register);
        modEventBus.addListener(CreativeTabUnification::onBuildCreativeTab);
        TEST_INSTANCE_TYPES.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.LOCAL, Config.SPEC, MODID + "-local.toml");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs initialization on the main thread after the parallel setup phase, not
        // on a setup worker thread.
        event.enqueueWork(UnificationService::initialize);
    }
}
