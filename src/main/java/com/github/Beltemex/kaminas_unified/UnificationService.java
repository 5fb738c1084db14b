/*
 * Keeps one volatile snapshot that pairs the item resolver with its group count, and rebuilds it
 * from three sources: manual config groups, the automatic config file and, when enabled,
 * tag-discovered groups. The initialize, scan and reload entry points are synchronized. Those that
 * find the config paths unset prepare them first; configurationChanged instead does nothing until
 * they exist. A successful reload is followed by a recipe refresh on the server. A failed load or
 * scan leaves the previous snapshot active. Stack canonicalization reads the snapshot without
 * locking and counts each replacement it makes in atomic counters.
 */
package com.github.Beltemex.kaminas_unified;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Maintains the active item-group snapshot used by recipe unification.
 *
 * <p>Manual groups are resolved together with the enabled automatic groups.
 * When automatic unification is enabled, tag-discovered groups come first,
 * followed by the persisted automatic groups. {@link #scanAtServerStart(MinecraftServer)}
 * can rescan and append its results to the automatic config file before reloading.</p>
 *
 * <p>Reloading replaces the resolver and group count together in a single
 * volatile write.</p>
 */
final class UnificationService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Starts as a resolver built from no groups with a count of zero, so readers never see null
     * before the first reload.
     */
    private static volatile ActiveState activeState = new ActiveState(CanonicalItemResolver.fromGroups(List.of(), ignored -> null), 0);
    private static final AtomicLong stackTransformations = new AtomicLong();
    private static final AtomicLong recipeTransformations = new AtomicLong();
    /**
     * Only read and written inside the synchronized initialize, so the integration messages are
     * logged at most once.
     */
    private static boolean recipeLimitationLogged;
    /**
     * Null means the config files have not been prepared yet; every entry point checks this before
     * calling reload, which dereferences it.
     */
    private static UnificationConfigFiles.Paths configPaths;

    private UnificationService() {
    }

    static synchronized void initialize() {
        Path configDirectory = FMLPaths.CONFIGDIR.get();
        configPaths = UnificationConfigFiles.prepare(configDirectory);
        logRecipeIntegrationStatus();
        reload(false);
    }

    static synchronized void scanAtServerStart(MinecraftServer server) {
        // On a first call, initialize already performs a non-scanning reload, and the scanning
        // reload below then runs on top of it.
        if (configPaths == null) initialize();
        if (reload(true)) refreshRecipeState(server);
    }

    static synchronized boolean rescan(MinecraftServer server) {
        // Before initialization, this only loads without scanning and reports false, so the caller
        // can tell that no rescan took place.
        if (configPaths == null) {
            initialize();
            return false;
        }
        if (!Config.automaticScan) return false;
        boolean succeeded = reload(true);
        if (succeeded) refreshRecipeState(server);
        return succeeded;
    }

    static synchronized void reloadConfiguration(MinecraftServer server) {
        // Prepares the paths without initialize's logging or extra reload, so exactly one reload
        // happens here.
        if (configPaths == null) configPaths = UnificationConfigFiles.prepare(FMLPaths.CONFIGDIR.get());
        if (reload(false)) refreshRecipeState(server);
    }

    static boolean isAutomaticScanEnabled() {
        return Config.automaticScan;
    }

    static int activeGroupCount() {
        return activeState.groupCount();
    }

    static CanonicalItemResolver<Item> resolver() {
        return activeState.resolver();
    }

    /**
     * Keeps the previous group count and hands back the old resolver so a test can restore it.
     */
    static synchronized CanonicalItemResolver<Item> replaceResolverForTesting(CanonicalItemResolver<Item> replacement) {
        ActiveState previous = activeState;
        activeState = new ActiveState(replacement, previous.groupCount());
        return previous.resolver();
    }

    /**
     * Returns the same instance when nothing changes, and callers detect a replacement by
     * reference inequality. Empty stacks and items without a different canonical item return
     * early.
     */
    static ItemStack canonicalCopy(ItemStack original) {
        if (original.isEmpty()) return original;
        Item canonical = activeState.resolver().canonicalFor(original.getItem());
        if (canonical == null || canonical == original.getItem()) return original;
        // The last argument accepts a candidate only if its max stack size holds its count. For
        // example, 64 items whose canonical item stacks to 16 would be rejected, which the check
        // below detects as an unchanged reference.
        ItemStack replacement = RecipeUnification.canonicalizeStack(
                original,
                ItemStack::getItem,
                activeState.resolver(),
                ItemStack::isEmpty,
                ItemStack::transmuteCopy,
                stack -> stack.getMaxStackSize() >= stack.getCount()
        );
        if (replacement == original) {
            // This copy is built only to report the count and the canonical limit in the warning;
            // the original stack is what gets returned.
            ItemStack candidate = original.transmuteCopy(canonical);
            LOGGER.warn(
                    "Skipping canonicalization of {} items from {}: the canonical stack limit is {}.",
                    candidate.getCount(),
                    BuiltInRegistries.ITEM.getKey(original.getItem()),
                    candidate.getMaxStackSize()
            );
            return original;
        }
        stackTransformations.incrementAndGet();
        return replacement;
    }

    static ItemStack canonicalizeRecipeOutput(ItemStack output) {
        ItemStack canonical = canonicalCopy(output);
        // Counted separately from plain stack transformations, and only when a new stack was
        // actually produced.
        if (canonical != output) recipeTransformations.incrementAndGet();
        return canonical;
    }

    static long recipeTransformationCount() {
        return recipeTransformations.get();
    }

    /**
     * Walks every non-equipment slot, writes each replaced stack back through the inventory, and
     * returns how many slots changed.
     */
    static int canonicalizeInventory(Player player) {
        NonNullList<ItemStack> inventory = player.getInventory().getNonEquipmentItems();
        int changed = 0;
        for (int slot = 0; slot < inventory.size(); slot++) {
            ItemStack original = inventory.get(slot);
            ItemStack replacement = canonicalCopy(original);
            if (replacement != original) {
                player.getInventory().setItem(slot, replacement);
                changed++;
            }
        }
        return changed;
    }

    /**
     * Returns false without touching the active snapshot if the automatic file cannot be read, or
     * if a requested scan cannot persist its results and read them back. Otherwise it publishes a
     * new snapshot and returns true.
     */
    private static boolean reload(boolean runScanner) {
        UnificationConfigFiles.LoadResult automaticConfig = UnificationConfigFiles.load(configPaths.automatic(), "automatic");
        if (!automaticConfig.readable()) {
            LOGGER.error("Keeping the last active item-unification snapshot because the automatic item groups could not be loaded.");
            return false;
        }
        List<GroupConfiguration.Group> manualGroups = Config.manualGroups();
        List<GroupConfiguration.Group> automaticGroups = automaticConfig.groups();
        if (runScanner && Config.automaticScan) {
            // The item IDs and group names used by manual groups are handed to the scanner
            // together with the existing automatic groups.
            Set<String> manualIds = new HashSet<>();
            manualGroups.forEach(group -> manualIds.addAll(group.itemIds()));
            Set<String> manualNames = new HashSet<>();
            manualGroups.forEach(group -> manualNames.add(group.name()));
            AutomaticItemScanner.ScanResult scan = AutomaticItemScanner.scanAndAppend(
                    configPaths.automatic(), automaticGroups, manualIds, manualNames,
                    Config.itemTagSearch(), Config.modPriority()
            );
            // Re-reads the file after the scan, so the snapshot uses exactly what was persisted
            // rather than the in-memory scan result.
            UnificationConfigFiles.LoadResult updatedAutoConfig = UnificationConfigFiles.load(configPaths.automatic(), "automatic");
            if (!scan.configWriteSucceeded() || !updatedAutoConfig.readable()) {
                LOGGER.error("Keeping the last active item-unification snapshot because automatic scanning could not persist and reload its results.");
                return false;
            }
            automaticGroups = updatedAutoConfig.groups();
        } else if (runScanner) {
            LOGGER.info("Automatic item scanning is disabled by config.");
        }
        List<GroupConfiguration.Group> enabledAutomatic = new ArrayList<>();
        // Tag-discovered groups are added before the persisted automatic groups. Manual groups are
        // passed to the resolver separately and stay active even when automatic unification is
        // off.
        if (Config.automaticUnification) {
            enabledAutomatic.addAll(RecipeUnificationManager.discoverTagGroups(Config.itemTagSearch(), Config.modPriority()));
            enabledAutomatic.addAll(automaticGroups);
        }
        if (!Config.automaticUnification) LOGGER.info("Automatic item unification is disabled; manual groups remain enabled.");
        // Each ID is filtered through isRegisteredItem, and the resolver reports its problems as
        // warnings through the logger.
        GroupResolver.Resolution resolution = GroupResolver.resolve(
                manualGroups, List.copyOf(enabledAutomatic), UnificationService::isRegisteredItem, LOGGER::warn
        );
        // Raw IDs are mapped to registry items; resolution has already dropped IDs that fail
        // isRegisteredItem.
        CanonicalItemResolver<Item> replacementResolver = CanonicalItemResolver.fromGroups(
                resolution.groups(), rawId -> BuiltInRegistries.ITEM.getValue(Identifier.parse(rawId))
        );
        for (GroupConfiguration.Group group : resolution.groups()) {
            // The first ID of each resolved group is logged as that group's canonical item.
            Item canonical = BuiltInRegistries.ITEM.getValue(Identifier.parse(group.itemIds().getFirst()));
            LOGGER.info("Resolved item group '{}' with canonical item '{}'.", group.name(), BuiltInRegistries.ITEM.getKey(canonical));
        }
        // A single volatile write publishes the resolver and count together, so no reader pairs a
        // new resolver with an old count.
        activeState = new ActiveState(replacementResolver, resolution.groups().size());
        LOGGER.info(
                "Loaded {} active item-unification groups ({} registered item IDs, {} invalid IDs, {} conflicts, {} rejected groups).",
                resolution.groups().size(), replacementResolver.mappings().size(),
                resolution.invalidIds(), resolution.conflicts(), resolution.rejectedGroups()
        );
        LOGGER.debug("Total item-stack canonicalizations since startup: {}; recipe outputs canonicalized: {}.",
                stackTransformations.get(), recipeTransformations.get());
        return true;
    }

    static void refreshRecipeState(MinecraftServer server) {
        RecipeUnificationManager.recipesReloaded(server);
    }

    /**
     * Does nothing before the paths are prepared or when the reload fails. Recipes are refreshed
     * only while a server is running.
     */
    static synchronized void configurationChanged() {
        if (configPaths == null || !reload(false)) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) refreshRecipeState(server);
    }

    private static void logOptionalRecipeSystems() {
        // Logs one warning for each listed mod that is loaded; absent mods produce no output.
        for (String modId : List.of("alaindustrial", "arcforge", "energizedpower", "faktocraft")) {
            if (ModList.get().isLoaded(modId)) {
                LOGGER.warn(
                        "Optional recipe system '{}' is present, but no built-in adapter is available; only shared vanilla recipe boundaries are covered.",
                        modId
                );
            }
        }
    }

    private static void logRecipeIntegrationStatus() {
        if (recipeLimitationLogged) return;
        LOGGER.info("Recipe unification hooks are active at Minecraft ingredient and recipe execution boundaries.");
        LOGGER.warn("Custom recipe systems that bypass Minecraft recipe and ItemStackTemplate boundaries require a registered recipe-system adapter.");
        logOptionalRecipeSystems();
        recipeLimitationLogged = true;
    }

    /**
     * Checks, in order, that the ID parses, that its namespace is minecraft or a loaded mod, and
     * that the item registry contains it. Each rejection logs a warning and returns false; for
     * example, an ID from an unloaded mod fails at the second check.
     */
    private static boolean isRegisteredItem(String rawId) {
        Identifier id = Identifier.tryParse(rawId);
        if (id == null) {
            LOGGER.warn("Invalid item ID '{}' in an item-unification group.", rawId);
            return false;
        }
        if (!"minecraft".equals(id.getNamespace()) && !ModList.get().isLoaded(id.getNamespace())) {
            LOGGER.warn("Item ID '{}' skipped because mod '{}' is not loaded.", rawId, id.getNamespace());
            return false;
        }
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            LOGGER.warn("Item ID '{}' skipped because it is not present in the registered item registry.", rawId);
            return false;
        }
        return true;
    }

    /**
     * Bundles both values so that a single reference assignment replaces them together.
     */
    private record ActiveState(CanonicalItemResolver<Item> resolver, int groupCount) {
    }
}
