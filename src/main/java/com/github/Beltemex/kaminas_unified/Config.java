/*
 * Defines the mod's local configuration spec and keeps parsed copies of its values in volatile
 * static fields, which other classes read through package-private accessors. When a config event
 * for this spec arrives, onLoad reads all five values and runs the three string lists through the
 * parse methods. Those methods drop malformed entries with a warning instead of failing. onLoad
 * then tells UnificationService that the configuration changed. Until the first load, the fields
 * hold values parsed from the same defaults the spec uses.
 */
package com.github.Beltemex.kaminas_unified;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation subscribes the static onLoad to config events, so it needs no manual listener
 * registration.
 */
@EventBusSubscriber(modid = Kaminas_unified.MODID)
public class Config {
    private static final Logger LOGGER = LoggerFactory.getLogger(Config.class);
    /**
     * Serves both as the spec default for automatic.tag_search and as the source of the initial
     * parsed itemTagSearch value.
     */
    private static final List<String> DEFAULT_TAG_SEARCH = List.of(
            "c:ores/*", "c:ingots/*", "c:dusts/*", "c:plates/*", "c:gears/*");
    private static final List<String> DEFAULT_MOD_PRIORITY = List.of("minecraft", "mekanism", "thermal", "techreborn");

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec.BooleanValue AUTO_SCAN = BUILDER
        .comment("Scan registered items once after startup and append high-confidence suggestions to the generated item groups.")
        .define("automatic.scan", true);
    public static final ModConfigSpec.BooleanValue AUTO_UNIFICATION = BUILDER
        .comment("Apply groups from the generated automatic item groups.")
        .define("automatic.unification", true);
    /**
     * The element validator rejects blank or non-string entries at the spec level; the parse
     * methods still trim and recheck what gets through.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> TAG_SEARCH = BUILDER
        .comment("Item tag paths used to select candidates. A trailing /* matches nested tag paths.")
        .defineList("automatic.tag_search", DEFAULT_TAG_SEARCH, Config::isNonBlankString);
    private static final ModConfigSpec.ConfigValue<List<? extends String>> MOD_PRIORITY = BUILDER
        .comment("Mod namespaces in canonical-item priority order; the first matching mod wins.")
        .defineList("automatic.mod_priority", DEFAULT_MOD_PRIORITY, Config::isNonBlankString);
    /**
     * Empty by default; parseManualGroups turns each string into one group, and GroupResolver
     * later checks that the listed item IDs exist.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> MANUAL_UNIFICATION = BUILDER
        .comment("One group per entry: group_name = namespace:primary, namespace:duplicate, namespace:duplicate. The first valid item is the canonical item.")
        .defineList("manual_unification.groups", List.of(), Config::isNonBlankString);

    /**
     * Must run after every define call above, since only values defined on BUILDER before build()
     * belong to SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Volatile so that threads reading these fields see the values onLoad writes; the initial
     * values match the spec defaults.
     */
    public static volatile boolean automaticScan = true;
    public static volatile boolean automaticUnification = true;
    /**
     * Static fields initialize in textual order, so this relies on LOGGER and DEFAULT_TAG_SEARCH
     * being declared above; moved higher, they would still be null here.
     */
    private static volatile List<ItemTagPattern> itemTagSearch =
        parseItemTagPatterns(DEFAULT_TAG_SEARCH, LOGGER::warn);
    private static volatile List<String> modPriority = DEFAULT_MOD_PRIORITY;
    private static volatile List<GroupConfiguration.Group> manualGroups = List.of();

    private Config() {
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // The event also fires for other configs, so only this spec's values are read.
        if (event.getConfig().getSpec() == SPEC) {
            automaticScan = AUTO_SCAN.get();
            automaticUnification = AUTO_UNIFICATION.get();
            itemTagSearch = parseItemTagPatterns(TAG_SEARCH.get(), LOGGER::warn);
            modPriority = parseModPriority(MOD_PRIORITY.get(), LOGGER::warn);
            manualGroups = parseManualGroups(MANUAL_UNIFICATION.get(), LOGGER::warn);
            // Runs after every field has been reassigned, so the notified service reads the new
            // settings.
            UnificationService.configurationChanged();
        }
    }

    static List<ItemTagPattern> itemTagSearch() {
        return itemTagSearch;
    }

    static List<String> modPriority() {
        return modPriority;
    }

    static List<GroupConfiguration.Group> manualGroups() {
        return manualGroups;
    }

    /**
     * Splits each entry at its single '=' into a trimmed name and a comma-separated ID list, for
     * example "iron = minecraft:iron_ingot, mekanism:ingot_iron" becomes Group("iron",
     * [minecraft:iron_ingot, mekanism:ingot_iron]); IDs are not checked here and the result is
     * immutable.
     */
    static List<GroupConfiguration.Group> parseManualGroups(List<? extends String> values, Consumer<String> warning) {
        List<GroupConfiguration.Group> groups = new ArrayList<>();
        for (String value : values) {
            var separator = value.indexOf('=');
            // indexOf returns -1 when there is no '=' and 0 for a leading '='; both fail the <= 0
            // test, and a second '=' fails the lastIndexOf test.
            if (separator <= 0 || separator != value.lastIndexOf('=')) {
                warning.accept("Ignoring malformed manual-unification entry '" + value
                    + "': expected group_name = namespace:item, namespace:item.");
                continue;
            }
            var name = value.substring(0, separator).trim();
            var itemList = value.substring(separator + 1).trim();
            // Catches entries like "  = a:b" whose name is only whitespace.
            if (name.isEmpty() || itemList.isEmpty()) {
                warning.accept("Ignoring malformed manual-unification entry '" + value
                    + "': group name and item list must not be empty.");
                continue;
            }

            List<String> itemIds = new ArrayList<>();
            // The -1 limit keeps trailing empty pieces, so "a:b," warns about an empty ID instead
            // of dropping it silently.
            for (var rawId : itemList.split(",", -1)) {
                var itemId = rawId.trim();
                if (itemId.isEmpty()) {
                    warning.accept("Ignoring an empty item ID in manual-unification group '" + name + "'.");
                } else {
                    itemIds.add(itemId);
                }
            }
            // A group can be added with no IDs, for example "x = ," yields two warnings and an
            // empty list; GroupResolver rejects it later.
            groups.add(new GroupConfiguration.Group(name, itemIds));
        }
        return List.copyOf(groups);
    }

    static List<ItemTagPattern> parseItemTagPatterns(List<? extends String> values, Consumer<String> warning) {
        var patterns = new ArrayList<ItemTagPattern>();
        for (var rawValue : values) {
            var pattern = rawValue.trim();
            var separator = pattern.indexOf(':');
            // Requires exactly one ':' with a non-empty namespace before it.
            if (separator <= 0 || separator != pattern.lastIndexOf(':')) {
                warning.accept("Ignoring invalid item tag search pattern '" + rawValue + "'.");
                continue;
            }
            var namespace = pattern.substring(0, separator);
            var tagPath = pattern.substring(separator + 1);
            var wildcard = tagPath.endsWith("/*");
            // Keeping the slash in matchPath means "ores/" matches "ores/iron" but not "ores" or
            // "oresmetal".
            var matchPath = wildcard ? tagPath.substring(0, tagPath.length() - 1) : tagPath;
            // The trailing '*' is replaced so the wildcard path can be validated as an identifier path.
            var validationPath = wildcard ? tagPath.substring(0, tagPath.length() - 1) + "x" : tagPath;
            if (tagPath.isEmpty() || tagPath.contains("*") && !wildcard
                    || Identifier.tryParse(namespace + ":" + validationPath) == null) {
                warning.accept("Ignoring invalid item tag search pattern '" + rawValue + "'.");
                continue;
            }
            var idPath = wildcard ? tagPath.substring(0, tagPath.length() - 2) : tagPath;
            var id = Identifier.tryParse(namespace + ":" + idPath);
            if (wildcard && (id == null || id.getPath().isEmpty())) {
                warning.accept("Ignoring invalid item tag search pattern '" + rawValue + "'.");
            } else {
                // parse cannot fail here, because for exact patterns validationPath equals tagPath
                // and the same string already passed tryParse.
                var key = wildcard ? null : TagKey.create(
                    Registries.ITEM, Identifier.parse(pattern));
                patterns.add(new ItemTagPattern(namespace, matchPath, wildcard, key));
            }
        }
        return List.copyOf(patterns);
    }

    /**
     * Trims entries and removes duplicates while keeping the first position, so [mekanism, "
     * minecraft", mekanism] becomes [mekanism, minecraft]; namespaces are not otherwise checked.
     */
    static List<String> parseModPriority(List<? extends String> values, Consumer<String> warning) {
        var priority = new LinkedHashSet<String>();
        for (var rawValue : values) {
            var value = rawValue.trim();
            if (value.isEmpty()) {
                warning.accept("Ignoring an empty mod ID in automatic.mod_priority.");
            } else {
                priority.add(value);
            }
        }
        return List.copyOf(priority);
    }

    private static boolean isNonBlankString(Object value) {
        return value instanceof String string && !string.isBlank();
    }

    /**
     * A wildcard pattern stores the prefix with its trailing slash and a null tagKey; an exact
     * pattern stores its full tag as tagKey.
     */
    record ItemTagPattern(String namespace, String path, boolean wildcard, TagKey<Item> tagKey) {
        boolean matches(TagKey<Item> candidate) {
            return matches(candidate.location());
        }

        boolean matches(Identifier candidate) {
            var candidateNamespace = candidate.getNamespace();
            var candidatePath = candidate.getPath();
            // The ternary reads tagKey only for exact patterns, and parseItemTagPatterns always
            // gives those a key.
            return namespace.equals(candidateNamespace)
                    && (wildcard ? candidatePath.startsWith(path) : candidate.equals(tagKey.location()));
        }
    }

}
