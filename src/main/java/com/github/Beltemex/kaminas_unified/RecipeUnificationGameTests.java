/*
 * Runs an in-world check that recipes and ingredients follow the active canonical item mapping.
 * `register` adds one test to the game test event, and `verifyRecipeBoundaries` runs the
 * individual checks in a fixed order against resolvers it installs and later restores. The checks
 * cover rebuilt crafting recipes, exact-item matching in both directions, cooking, smithing and
 * stonecutting, tag ingredients, a second item group, extra outputs, and a mapping swap while the
 * server is live. Every output template carries a custom name, so `assertOutput` can also prove
 * that item components survive assembly.
 */
package com.github.Beltemex.kaminas_unified;

import com.github.Beltemex.kaminas_unified.mixin.ShapedRecipeAccessor;
import com.github.Beltemex.kaminas_unified.mixin.ShapelessRecipeAccessor;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/// Integration coverage for recipe construction boundaries affected by item canonicalization.
final class RecipeUnificationGameTests {
    /**
     * Custom name put on every output template by `outputTemplate`; `assertOutput` compares
     * assembled stacks against it to show components were kept.
     */
    private static final Component RESULT_NAME = Component.literal("unification test output");
    /**
     * Shares its identifier with `TEST_ID`; the two are registered in different places (an
     * environment and a test), so using the same path does not collide.
     */
    private static final Identifier TEST_ENVIRONMENT = Identifier.fromNamespaceAndPath(
        Kaminas_unified.MODID,
        "recipe_unification"
    );
    private static final Identifier TEST_ID = Identifier.fromNamespaceAndPath(
        Kaminas_unified.MODID,
        "recipe_unification"
    );

    /**
     * Only static members are used, so no instances are made.
     */
    private RecipeUnificationGameTests() {
    }

    /**
     * Registers an environment built from an empty `AllOf` list, so no setup is applied. It then
     * registers one test on the vanilla "empty" structure, with its instances created by
     * `RecipeUnificationGameTestInstance`.
     */
    static void register(final RegisterGameTestsEvent event) {
        final Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
            TEST_ENVIRONMENT,
            new TestEnvironmentDefinition.AllOf(List.of())
        );
        final TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
            environment,
            Identifier.withDefaultNamespace("empty"),
            1,
            0,
            true
        );
        event.registerTest(TEST_ID, RecipeUnificationGameTestInstance::new, data);
    }

    /**
     * The order matters. The first-order resolver makes iron the canonical metal and diamond the
     * canonical gem, and the tag, gem, extra-output and live-refresh checks depend on that.
     * `verifyLiveMappingRefresh` also starts from iron and ends with gold active. The gold-first
     * resolver is then installed explicitly before the second batch re-runs the recipe checks with
     * gold as canonical. `succeed` is reached only if no assertion has thrown.
     */
    static void verifyRecipeBoundaries(final GameTestHelper helper) {
        // Runs before any resolver is installed; it builds its own resolver locally and never
        // replaces the active one.
        verifyFirstValidConfiguredId(helper);

        final CanonicalItemResolver<Item> firstOrder = resolver(
            "minecraft:iron_ingot",
            "minecraft:copper_ingot",
            "minecraft:gold_ingot"
        );
        // Keeps the resolver that was active before, so the `finally` block can put it back even
        // when an assertion throws partway through.
        final CanonicalItemResolver<Item> previous = UnificationService.replaceResolverForTesting(firstOrder);
        try {
            verifyRegisteredCraftingRecipeTransform(helper, Items.IRON_INGOT, Items.COPPER_INGOT);
            verifyExactCraftingRecipes(helper, Items.IRON_INGOT);
            verifyCookingRecipe(helper, Items.IRON_INGOT);
            verifySmithingRecipe(helper, Items.IRON_INGOT);
            verifyStonecutterRecipe(helper, Items.IRON_INGOT);
            verifyTagBehavior(helper);
            verifyIndependentGroup(helper);
            verifyMultipleOutputs(helper);
            verifyLiveMappingRefresh(helper);

            UnificationService.replaceResolverForTesting(
                resolver("minecraft:gold_ingot", "minecraft:iron_ingot", "minecraft:copper_ingot")
            );
            verifyExactCraftingRecipes(helper, Items.GOLD_INGOT);
            verifyCookingRecipe(helper, Items.GOLD_INGOT);
            verifySmithingRecipe(helper, Items.GOLD_INGOT);
            verifyStonecutterRecipe(helper, Items.GOLD_INGOT);
        } finally {
            UnificationService.replaceResolverForTesting(previous);
        }
        helper.succeed();
    }

    /**
     * Builds one shaped and one shapeless recipe whose input and 3-count output both use the
     * duplicate item. It passes each through `transformRecipeHolder` with the active resolver and
     * checks that the rebuilt recipe keeps its class, uses only the canonical item in its input
     * and result, still matches a 1x1 grid of the canonical item, and still assembles three named
     * items.
     */
    private static void verifyRegisteredCraftingRecipeTransform(
        final GameTestHelper helper,
        final Item canonical,
        final Item duplicate
    ) {
        final Recipe.CommonInfo commonInfo = new Recipe.CommonInfo(true);
        final CraftingRecipe.CraftingBookInfo bookInfo = new CraftingRecipe.CraftingBookInfo(
            CraftingBookCategory.MISC,
            "unification test"
        );

        // The one template is shared by both recipes. Each transform must produce its own
        // canonical result without depending on the other.
        final ItemStackTemplate duplicateOutput = outputTemplate(duplicate, 3);
        final ShapedRecipe shaped = new ShapedRecipe(
            commonInfo,
            bookInfo,
            ShapedRecipePattern.of(Map.of('x', Ingredient.of(duplicate)), "x"),
            duplicateOutput
        );
        final ResourceKey<Recipe<?>> shapedKey = ResourceKey.create(
            Registries.RECIPE,
            Identifier.fromNamespaceAndPath(Kaminas_unified.MODID, "transform_shaped")
        );
        final RecipeHolder<?> transformedShapedHolder = RecipeUnificationManager.transformRecipeHolder(
            new RecipeHolder<>(shapedKey, shaped),
            UnificationService.resolver()
        );
        helper.assertTrue(
            transformedShapedHolder.value() instanceof ShapedRecipe,
            "Transformed shaped recipes should retain their recipe type"
        );
        final ShapedRecipe transformedShaped = (ShapedRecipe) transformedShapedHolder.value();
        // Shaped pattern slots are `Optional` because blank cells are empty. The single "x" cell
        // is present, so `orElseThrow` cannot fail here.
        final Ingredient shapedSlot = transformedShaped.getIngredients().getFirst().orElseThrow();
        // A size of one rules out a rebuilt ingredient that merely adds the canonical item next to
        // the duplicate.
        helper.assertTrue(
            shapedSlot.getValues().size() == 1
                && shapedSlot.getSingleItem().orElseThrow().value() == canonical,
            "Every shaped pattern slot containing a duplicate should be rebuilt with only the canonical item"
        );
        helper.assertTrue(
            ((ShapedRecipeAccessor) transformedShaped).kaminasUnified$getResult().item().value() == canonical,
            "Transformed shaped recipe results should use the canonical item"
        );
        helper.assertTrue(
            transformedShaped.matches(CraftingInput.of(1, 1, List.of(new ItemStack(canonical))), helper.getLevel()),
            "Rebuilt shaped recipes should craft with the canonical item"
        );
        assertOutput(
            helper,
            transformedShaped.assemble(CraftingInput.of(1, 1, List.of(new ItemStack(canonical)))),
            canonical,
            3
        );

        final ShapelessRecipe shapeless = new ShapelessRecipe(
            commonInfo,
            bookInfo,
            duplicateOutput,
            List.of(Ingredient.of(duplicate))
        );
        final ResourceKey<Recipe<?>> shapelessKey = ResourceKey.create(
            Registries.RECIPE,
            Identifier.fromNamespaceAndPath(Kaminas_unified.MODID, "transform_shapeless")
        );
        final RecipeHolder<?> transformedShapelessHolder = RecipeUnificationManager.transformRecipeHolder(
            new RecipeHolder<>(shapelessKey, shapeless),
            UnificationService.resolver()
        );
        helper.assertTrue(
            transformedShapelessHolder.value() instanceof ShapelessRecipe,
            "Transformed shapeless recipes should retain their recipe type"
        );
        final ShapelessRecipe transformedShapeless = (ShapelessRecipe) transformedShapelessHolder.value();
        // The shapeless ingredient list is also read through its mixin accessor, to inspect the
        // stored ingredient rather than what matching reports.
        final Ingredient shapelessSlot = ((ShapelessRecipeAccessor) transformedShapeless)
            .kaminasUnified$getIngredients()
            .getFirst();
        helper.assertTrue(
            shapelessSlot.getValues().size() == 1
                && shapelessSlot.getSingleItem().orElseThrow().value() == canonical,
            "Shapeless ingredient lists containing duplicates should be rebuilt with only the canonical item"
        );
        helper.assertTrue(
            transformedShapeless.result().item().value() == canonical,
            "Transformed shapeless recipe results should use the canonical item"
        );
        final CraftingInput input = CraftingInput.of(1, 1, List.of(new ItemStack(canonical)));
        helper.assertTrue(
            transformedShapeless.matches(input, helper.getLevel()),
            "Rebuilt shapeless recipes should craft with the canonical item"
        );
        assertOutput(helper, transformedShapeless.assemble(input), canonical, 3);
    }

    /**
     * Resolves a group whose first ID fails the validity predicate, so the first valid ID, iron,
     * must become canonical for copper. The second argument is an empty list and the last callback
     * ignores what it receives. The resolver is built from `resolved.groups()` with a registry
     * lookup, as `resolver` does.
     */
    private static void verifyFirstValidConfiguredId(final GameTestHelper helper) {
        final GroupResolver.Resolution resolved = GroupResolver.resolve(
            List.of(new GroupConfiguration.Group(
                "invalid_prefix",
                List.of("missing:item", "minecraft:iron_ingot", "minecraft:copper_ingot")
            )),
            List.of(),
            id -> id.equals("minecraft:iron_ingot") || id.equals("minecraft:copper_ingot"),
            ignored -> {
            }
        );
        final CanonicalItemResolver<Item> resolver = CanonicalItemResolver.fromGroups(
            resolved.groups(),
            id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))
        );
        helper.assertTrue(
            resolver.canonicalFor(Items.COPPER_INGOT) == Items.IRON_INGOT,
            "The first valid registered configured ID should be the canonical target"
        );
    }

    /**
     * Runs each metal, including the canonical one itself, through both directions of matching. An
     * ingredient written for the canonical item must list and accept the alternative. An
     * ingredient written for the alternative must list and accept the canonical item. Shaped and
     * shapeless recipes then confirm the same rules through `matches`.
     */
    private static void verifyExactCraftingRecipes(final GameTestHelper helper, final Item canonical) {
        final Ingredient primaryIngredient = Ingredient.of(canonical);
        for (final Item alternative : List.of(Items.IRON_INGOT, Items.COPPER_INGOT, Items.GOLD_INGOT)) {
            final Ingredient exact = Ingredient.of(alternative);
            final CraftingInput input = CraftingInput.of(1, 1, List.of(new ItemStack(canonical)));
            final CraftingInput alternativeInput = CraftingInput.of(1, 1, List.of(new ItemStack(alternative)));
            // The recipe output names the alternative with count 4, yet `assertOutput` expects the
            // canonical item. For example, with iron canonical, a recipe producing four copper
            // ingots must assemble four iron ingots.
            final ItemStackTemplate result = outputTemplate(alternative, 4);

            helper.assertTrue(
                primaryIngredient.items().anyMatch(holder -> holder.value() == alternative),
                "Ingredients for the configured primary should expose every equivalent item"
            );
            helper.assertTrue(
                primaryIngredient.test(new ItemStack(alternative)),
                "An alternative input should satisfy an ingredient written for the configured primary"
            );
            helper.assertTrue(
                exact.items().anyMatch(holder -> holder.value() == canonical),
                "Ingredient item choices should include the configured canonical item"
            );
            helper.assertTrue(
                exact.acceptsItem(canonical.builtInRegistryHolder()),
                "Ingredient acceptsItem should accept the configured canonical item"
            );

            final CraftingRecipe shapeless = new ShapelessRecipe(
                new Recipe.CommonInfo(true),
                new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.MISC, ""),
                result,
                List.of(exact)
            );
            helper.assertTrue(
                shapeless.matches(input, helper.getLevel()),
                "Shapeless exact-item recipe should accept the configured canonical item"
            );
            assertOutput(helper, shapeless.assemble(input), canonical, 4);

            final ShapelessRecipe primaryRecipe = new ShapelessRecipe(
                new Recipe.CommonInfo(true),
                new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.MISC, ""),
                result,
                List.of(primaryIngredient)
            );
            helper.assertTrue(
                primaryRecipe.matches(alternativeInput, helper.getLevel()),
                "Shapeless recipes for the primary should accept each configured alternative"
            );

            final CraftingRecipe primaryShapedRecipe = new ShapedRecipe(
                new Recipe.CommonInfo(true),
                new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.MISC, ""),
                ShapedRecipePattern.of(Map.of('x', primaryIngredient), "x"),
                result
            );
            helper.assertTrue(
                primaryShapedRecipe.matches(alternativeInput, helper.getLevel()),
                "Shaped recipes for the primary should accept each configured alternative"
            );

            final CraftingRecipe shaped = new ShapedRecipe(
                new Recipe.CommonInfo(true),
                new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.MISC, ""),
                ShapedRecipePattern.of(Map.of('x', exact), "x"),
                result
            );
            helper.assertTrue(shaped.matches(input, helper.getLevel()), "Shaped exact-item recipe should accept the configured canonical item");
            assertOutput(helper, shaped.assemble(input), canonical, 4);
        }

        // Checked once after the loop: matching is widened only within a group, so redstone's
        // ingredient must still refuse the canonical metal.
        final Ingredient unrelated = Ingredient.of(Items.REDSTONE);
        helper.assertFalse(unrelated.test(new ItemStack(canonical)), "Unrelated ingredients must not accept a configured canonical item");
    }

    /**
     * Checks smelting in both directions for each metal, with zero experience and a 200-tick cook
     * time. A recipe for the alternative accepts the canonical item and assembles two canonical
     * items. A recipe for the canonical item accepts the alternative.
     */
    private static void verifyCookingRecipe(final GameTestHelper helper, final Item canonical) {
        for (final Item alternative : List.of(Items.IRON_INGOT, Items.COPPER_INGOT, Items.GOLD_INGOT)) {
            final SmeltingRecipe recipe = new SmeltingRecipe(
                new Recipe.CommonInfo(true),
                new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                Ingredient.of(alternative),
                outputTemplate(alternative, 2),
                0.0F,
                200
            );
            final SingleRecipeInput input = new SingleRecipeInput(new ItemStack(canonical));
            helper.assertTrue(recipe.matches(input, helper.getLevel()), "Smelting exact-item recipe should accept the configured canonical item");
            assertOutput(helper, recipe.assemble(input), canonical, 2);

            final SmeltingRecipe primaryRecipe = new SmeltingRecipe(
                new Recipe.CommonInfo(true),
                new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                Ingredient.of(canonical),
                outputTemplate(canonical, 2),
                0.0F,
                200
            );
            final SingleRecipeInput alternativeInput = new SingleRecipeInput(new ItemStack(alternative));
            helper.assertTrue(
                primaryRecipe.matches(alternativeInput, helper.getLevel()),
                "Cooking recipes for the primary should accept each configured alternative"
            );
        }
    }

    /**
     * The metal sits in the base slot, between the netherite upgrade template and the diamond
     * sword addition. With the canonical item in that slot the recipe matches and yields one
     * canonical item. With redstone in the same slot it must not match.
     */
    private static void verifySmithingRecipe(final GameTestHelper helper, final Item canonical) {
        for (final Item alternative : List.of(Items.IRON_INGOT, Items.COPPER_INGOT, Items.GOLD_INGOT)) {
            final SmithingTransformRecipe recipe = new SmithingTransformRecipe(
                new Recipe.CommonInfo(true),
                Optional.of(Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE)),
                Ingredient.of(alternative),
                Optional.of(Ingredient.of(Items.DIAMOND_SWORD)),
                outputTemplate(alternative, 1)
            );
            final SmithingRecipeInput input = new SmithingRecipeInput(
                new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                new ItemStack(canonical),
                new ItemStack(Items.DIAMOND_SWORD)
            );
            helper.assertTrue(
                recipe.matches(input, helper.getLevel()),
                "Smithing recipes requiring an alternative should accept the configured canonical item"
            );
            assertOutput(helper, recipe.assemble(input), canonical, 1);
            helper.assertFalse(
                recipe.matches(
                    new SmithingRecipeInput(
                        new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                        new ItemStack(Items.REDSTONE),
                        new ItemStack(Items.DIAMOND_SWORD)
                    ),
                    helper.getLevel()
                ),
                "Smithing recipe must reject unrelated items"
            );
        }
    }

    /**
     * Matching is checked through the recipe's input ingredient rather than `matches`.
     */
    private static void verifyStonecutterRecipe(final GameTestHelper helper, final Item canonical) {
        for (final Item alternative : List.of(Items.IRON_INGOT, Items.COPPER_INGOT, Items.GOLD_INGOT)) {
            final StonecutterRecipe recipe = new StonecutterRecipe(
                new Recipe.CommonInfo(true),
                Ingredient.of(alternative),
                outputTemplate(alternative, 3)
            );
            helper.assertTrue(
                recipe.input().test(new ItemStack(canonical)),
                "Stonecutter recipes requiring an alternative should accept the configured canonical item"
            );
            // Assembly is called with a null input, so the output checked here comes from the
            // stored result template alone.
            assertOutput(helper, recipe.assemble(null), canonical, 3);
            helper.assertFalse(recipe.input().test(new ItemStack(Items.REDSTONE)), "Stonecutter recipes must reject unrelated items");
        }
    }

    /**
     * Creates a copper ingredient and a copper output template while iron is canonical, then
     * registers three adapters in order: one that records the mapping, one that throws, and one
     * that flags it ran. After switching to gold-first and refreshing, it expects the later
     * adapter to have run despite the earlier failure. The recorded map must send copper to gold,
     * and the same ingredient and template objects, made before the switch, must now answer with
     * gold.
     */
    private static void verifyLiveMappingRefresh(final GameTestHelper helper) {
        final Ingredient existingIngredient = Ingredient.of(Items.COPPER_INGOT);
        final ItemStackTemplate existingOutput = outputTemplate(Items.COPPER_INGOT, 1);
        // Holds the mapping given to the first adapter, so it can be inspected after the refresh
        // returns.
        final AtomicReference<Map<Item, Item>> adapterSnapshot = new AtomicReference<>();
        final RecipeSystemAdapter snapshotAdapter = (server, mappings) -> adapterSnapshot.set(mappings);
        RecipeUnification.registerRecipeSystemAdapter(snapshotAdapter);
        final AtomicBoolean laterAdapterCalled = new AtomicBoolean();
        final RecipeSystemAdapter failingAdapter = (server, mappings) -> {
            throw new IllegalStateException("intentional GameTest adapter failure");
        };
        RecipeUnification.registerRecipeSystemAdapter(failingAdapter);
        final RecipeSystemAdapter laterAdapter = (server, mappings) -> laterAdapterCalled.set(true);
        RecipeUnification.registerRecipeSystemAdapter(laterAdapter);

        // Confirms the pre-built objects follow the iron-first mapping before the switch; the
        // later gold checks then show they were not fixed at construction time.
        helper.assertTrue(
            existingIngredient.test(new ItemStack(Items.IRON_INGOT)),
            "An existing exact ingredient should use the active canonical mapping"
        );
        assertOutput(helper, existingOutput.create(), Items.IRON_INGOT, 1);

        UnificationService.replaceResolverForTesting(
            resolver("minecraft:gold_ingot", "minecraft:iron_ingot", "minecraft:copper_ingot")
        );
        // Triggers the adapter calls on the running server; the checks below read only what this
        // one refresh produced.
        UnificationService.refreshRecipeState(helper.getLevel().getServer());
        // The adapters serve this one refresh, so later reloads on the server do not run them.
        List.of(snapshotAdapter, failingAdapter, laterAdapter).forEach(RecipeUnification::unregisterRecipeSystemAdapter);

        helper.assertTrue(
            laterAdapterCalled.get(),
            "A failed optional adapter must not prevent subsequent adapters from receiving refreshes"
        );
        helper.assertTrue(
            adapterSnapshot.get().get(Items.COPPER_INGOT) == Items.GOLD_INGOT,
            "Recipe adapters should receive the replacement canonical mapping"
        );
        helper.assertTrue(
            existingIngredient.test(new ItemStack(Items.GOLD_INGOT)),
            "Existing ingredients should observe the mapping after a reload"
        );
        assertOutput(helper, existingOutput.create(), Items.GOLD_INGOT, 1);
    }

    /**
     * Neither coal nor charcoal is in a configured group, so the native coal tag must keep both
     * members and still reject redstone.
     */
    private static void verifyTagBehavior(final GameTestHelper helper) {
        final Ingredient tagIngredient = Ingredient.of(BuiltInRegistries.ITEM.get(ItemTags.COALS).orElseThrow());
        helper.assertTrue(tagIngredient.test(new ItemStack(Items.COAL)), "The native coal tag should retain its coal member");
        helper.assertTrue(tagIngredient.test(new ItemStack(Items.CHARCOAL)), "The native coal tag should retain its charcoal member");
        helper.assertFalse(tagIngredient.test(new ItemStack(Items.REDSTONE)), "The native coal tag must not accept unrelated items");
    }

    /**
     * With the first-order resolver, diamond is listed first in the gem group, so it is canonical
     * there. An exact emerald ingredient therefore accepts diamond, while redstone stays outside
     * both groups and is refused.
     */
    private static void verifyIndependentGroup(final GameTestHelper helper) {
        final Ingredient exactEmerald = Ingredient.of(Items.EMERALD);
        helper.assertTrue(exactEmerald.test(new ItemStack(Items.DIAMOND)), "A second independent configured group should accept its canonical item");
        helper.assertFalse(exactEmerald.test(new ItemStack(Items.REDSTONE)), "A second group must not widen unrelated ingredient matching");
    }

    /**
     * `canonicalizeRecipeOutputs` rewrites the list in place. Three copper ingots become three
     * iron ingots, and two redstone, which is in no group, are left as they were.
     */
    private static void verifyMultipleOutputs(final GameTestHelper helper) {
        // The list is sized to two and filled with empty stacks first, because `NonNullList`
        // rejects nulls; both slots are then overwritten.
        final NonNullList<ItemStack> outputs = NonNullList.withSize(2, ItemStack.EMPTY);
        outputs.set(0, new ItemStack(Items.COPPER_INGOT, 3));
        outputs.set(1, new ItemStack(Items.REDSTONE, 2));
        RecipeUnification.canonicalizeRecipeOutputs(outputs);
        helper.assertTrue(
            outputs.get(0).is(Items.IRON_INGOT) && outputs.get(0).getCount() == 3,
            "Additional recipe outputs should be canonicalized without changing counts"
        );
        helper.assertTrue(
            outputs.get(1).is(Items.REDSTONE) && outputs.get(1).getCount() == 2,
            "Unrelated additional outputs should remain unchanged"
        );
    }

    /**
     * The three checks fail with separate messages, so a wrong item, a wrong count or a lost
     * custom name can be told apart. It assumes the result came from an `outputTemplate` stack
     * carrying `RESULT_NAME`.
     */
    private static void assertOutput(final GameTestHelper helper, final ItemStack result, final Item expected, final int count) {
        helper.assertTrue(result.is(expected), "Recipe assembly should return the canonical item");
        helper.assertTrue(result.getCount() == count, "Recipe assembly should preserve the configured result count");
        helper.assertTrue(RESULT_NAME.equals(result.get(DataComponents.CUSTOM_NAME)), "Recipe assembly should preserve output components");
    }

    /**
     * Each template gets a patch that sets only the custom name, which `assertOutput` looks for
     * after assembly.
     */
    private static ItemStackTemplate outputTemplate(final Item item, final int count) {
        final DataComponentPatch components = DataComponentPatch.builder()
            .set(DataComponents.CUSTOM_NAME, RESULT_NAME)
            .build();
        return new ItemStackTemplate(item, count, components);
    }

    /**
     * Reads exactly three IDs for the metal group. Fewer than three throws
     * `ArrayIndexOutOfBoundsException`, and any extra IDs are ignored. The gem group is fixed with
     * diamond first, so in the tests above the first ID of each group acts as canonical. IDs are
     * looked up in the item registry after parsing.
     */
    private static CanonicalItemResolver<Item> resolver(final String... itemIds) {
        return CanonicalItemResolver.fromGroups(
            List.of(
                new GroupConfiguration.Group("game_test_metals", List.of(itemIds[0], itemIds[1], itemIds[2])),
                new GroupConfiguration.Group("game_test_gems", List.of("minecraft:diamond", "minecraft:emerald"))
            ),
            id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))
        );
    }
}
