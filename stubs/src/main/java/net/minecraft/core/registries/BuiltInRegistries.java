// Stand-in for Minecraft's BuiltInRegistries: the item registry (vanilla items registered on load)
// and the game-test instance type registry.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MapCodec<? extends GameTestInstance>> TEST_INSTANCE_TYPE = new Registry<>(Registries.TEST_INSTANCE_TYPE);
    public static final List<Registry<?>> REGISTRIES = List.of(ITEM, TEST_INSTANCE_TYPE);

    static {
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
