/*
 * Starts one server in a temporary game directory whose only custom item is an oil bucket with a
 * copper ingot remainder. The tests check that the registered GameTest passes and that mixin
 * loading recorded no errors. They also check that crafting remainders, smithing trim results and
 * ItemStackTemplate.apply outputs become canonical. All tests share the server, so the one that
 * swaps the resolver restores the previous one in finally.
 */
package com.github.Beltemex.kaminas_unified;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;
import net.neoforged.fml.loading.mixin.MixinAgent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the registered GameTest as the host does, and the mixin paths it does not reach. */
class GameTestAndMixinTest {
    /**
     * Started once for the whole class in start.
     */
    private static Main server;

    @BeforeAll
    static void start() throws Exception {
        Path gameDir = Files.createTempDirectory("gametest");
        // An oil bucket leaves copper behind, so crafting remainders have something to unify.
        Files.writeString(gameDir.resolve("items.txt"), "test:oil_bucket stack=1 remainder=minecraft:copper_ingot\n");
        Files.writeString(gameDir.resolve("recipes.txt"), "shapeless test:oil test:oil_bucket 1 test:oil_bucket\n");
        // Console output is discarded because no test here reads it.
        server = Main.start(gameDir, new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void registeredGameTestPasses() {
        assertEquals(0, server.runGameTests());
    }

    @Test
    void noMixinFailedWhileLoading() {
        assertEquals(List.of(), MixinAgent.errors());
    }

    @Test
    void remaindersTrimsAndAppliedOutputsBecomeCanonical() {
        // One group whose first entry, iron_ingot, becomes canonical for copper_ingot; IDs are
        // turned into registry items. The returned resolver is kept so it can be put back.
        var previous = UnificationService.replaceResolverForTesting(CanonicalItemResolver.fromGroups(List.of(
                new GroupConfiguration.Group("metals", List.of("minecraft:iron_ingot", "minecraft:copper_ingot"))),
                id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))));
        try {
            Item oilBucket = BuiltInRegistries.ITEM.getValue(Identifier.parse("test:oil_bucket"));
            var level = ServerLifecycleHooks.getCurrentServer().overworld();
            // Remainders of a one-slot grid holding the oil bucket; its copper remainder must come
            // back as iron.
            ItemStack remainder = new ResultSlot().getRemainingItems(CraftingInput.of(1, 1, List.of(new ItemStack(oilBucket))), level).getFirst();
            assertTrue(remainder.is(Items.IRON_INGOT), "crafting remainder: " + remainder);

            var trim = new SmithingTrimRecipe(Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                    Ingredient.of(Items.COPPER_INGOT), Ingredient.of(Items.REDSTONE));
            // The assembled trim result follows the base: a copper base turns into iron.
            assertTrue(trim.assemble(smithing(Items.COPPER_INGOT)).is(Items.IRON_INGOT));
            assertTrue(trim.assemble(smithing(Items.DIAMOND_SWORD)).is(Items.DIAMOND_SWORD), "an item in no group stays");

            var name = DataComponentPatch.builder().set(DataComponents.CUSTOM_NAME, Component.literal("named")).build();
            // The count of 5 and the custom-name patch must both survive the switch from copper to
            // iron.
            ItemStack applied = new ItemStackTemplate(Items.COPPER_INGOT, 1, DataComponentPatch.EMPTY).apply(5, name);
            assertTrue(applied.is(Items.IRON_INGOT) && applied.getCount() == 5
                    && Component.literal("named").equals(applied.get(DataComponents.CUSTOM_NAME)), "applied: " + applied);
            // Redstone is in no group, so apply keeps it.
            assertTrue(new ItemStackTemplate(Items.REDSTONE, 2, DataComponentPatch.EMPTY).apply(2, name).is(Items.REDSTONE));
        } finally {
            // Restoring in finally keeps the test group from leaking into later tests, even when
            // an assertion fails.
            UnificationService.replaceResolverForTesting(previous);
        }
        // With the group gone, the remainder is copper again.
        Item oilBucket = BuiltInRegistries.ITEM.getValue(Identifier.parse("test:oil_bucket"));
        assertTrue(new ResultSlot().getRemainingItems(CraftingInput.of(1, 1, List.of(new ItemStack(oilBucket))),
                ServerLifecycleHooks.getCurrentServer().overworld()).getFirst().is(Items.COPPER_INGOT));
    }

    private static SmithingRecipeInput smithing(Item base) {
        // Template and addition match the trim recipe's ingredients, so only the base differs
        // between cases.
        return new SmithingRecipeInput(new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE), new ItemStack(base), new ItemStack(Items.REDSTONE));
    }
}
