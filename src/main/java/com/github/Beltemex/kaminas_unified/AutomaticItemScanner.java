/*
 * Finds registered items from different namespaces that share one material and form, such as
 * several iron ingots, and appends each such set as a new group to the automatic config file.
 * scanAndAppend first narrows the item registry to candidates that have a tag matching a
 * configured pattern, whose registry path, translation key and displayed name all parse through
 * identify to the same MaterialForm, and that are plain stackable items. It then buckets the
 * candidates by MaterialForm and orders each bucket by mod priority. It rejects buckets that are
 * ambiguous or already configured, and hands the rest to appendGroups. Groups that are already
 * configured are never rewritten, because the file is only appended to.
 */
package com.github.Beltemex.kaminas_unified;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AutomaticItemScanner {
    private static final Logger LOGGER = LoggerFactory.getLogger(AutomaticItemScanner.class);
    /**
     * Splits where a lowercase letter or digit is followed by an uppercase letter, and at every
     * run of non-alphanumeric characters. After tokens lowercases the pieces, "IronIngot",
     * "iron_ingot" and "Iron Ingot" all become the words iron and ingot.
     */
    private static final Pattern WORD_BOUNDARIES = Pattern.compile("(?<=[a-z0-9])(?=[A-Z])|[^A-Za-z0-9]+");
    /**
     * Order matters because identify returns on the first form that fits. Multi-word forms come
     * before their single words, so "iron_storage_block" yields material iron with form
     * storage_block rather than material iron_storage with form block.
     */
    private static final List<String> FORMS = List.of("raw_material", "raw_block", "storage_block", "ingot",
            "nugget", "raw", "ore", "dust", "plate", "gear", "rod", "wire", "block");
    /**
     * Any of these words in the registry path, or in the material part of any parsed name,
     * disqualifies the item. This keeps tools, armor and building variants such as iron stairs out
     * of material groups.
     */
    private static final Set<String> EXCLUDED_TOKENS = Set.of(
            "machine", "component", "upgrade", "tool", "weapon", "armor", "armour", "helmet",
            "chestplate", "leggings", "boots", "sword", "pickaxe", "axe", "shovel", "hoe",
            "spawn", "egg", "creative", "debug", "decorative", "stairs", "slab", "wall",
            "door", "trapdoor", "button", "pressure"
    );
    /**
     * A bucket is accepted only if every member's confidence is at least this value.
     */
    private static final double ACCEPTANCE_THRESHOLD = 0.92;

    private AutomaticItemScanner() {
    }

    /**
     * The two manual sets, together with the IDs and names in existingAuto, form what new groups
     * may not reuse. modPriority orders the items inside each new group. The returned ScanResult
     * carries the counts that are also logged at the end, plus whether the file write worked.
     */
    static ScanResult scanAndAppend(Path autoConfigPath, List<GroupConfiguration.Group> existingAuto,
                                    Set<String> manuallyAssignedIds, Set<String> manuallyAssignedGroupNames,
                                    List<Config.ItemTagPattern> tagSearch, List<String> modPriority) {
        Map<MaterialForm, List<ItemCandidate>> candidates = new LinkedHashMap<>();
        int scanned = 0;
        int unclassifiedItems = 0;
        int translationMismatches = 0;
        int unsuitableItems = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            // Air is skipped before counting, so scanned never includes it.
            if (id == null || item == Items.AIR) {
                continue;
            }
            scanned++;

            List<TagKey<Item>> registeredTags = item.builtInRegistryHolder().tags().toList();
            // An item needs at least one tag that matches some configured pattern. Items without
            // one are skipped without being counted in any of the rejection tallies.
            boolean matchesConfiguredTag = registeredTags.stream()
                    .anyMatch(tag -> tagSearch.stream().anyMatch(pattern -> pattern.matches(tag)));
            if (!matchesConfiguredTag) {
                continue;
            }
            // Tags are kept as lowercase "namespace:path" strings for the supporting-tag check and
            // for the shared-tag log message.
            Set<String> itemTags = registeredTags.stream()
                    .map(tag -> tag.location().toString().toLowerCase(Locale.ROOT))
                    .collect(Collectors.toSet());

            MaterialForm registryForm = identify(id.getPath());
            // Items whose path has no recognized form, or contains an excluded word, count as
            // unclassified.
            if (registryForm == null || hasExcludedToken(tokens(id.getPath()))) {
                unclassifiedItems++;
                continue;
            }

            String descriptionId = item.getDescriptionId();
            // The translation key must agree with the registry path. For "item.mymod.iron_ingot"
            // only "iron_ingot" is parsed, and a different or null MaterialForm counts as a
            // translation mismatch.
            MaterialForm translationForm = identify(descriptionPath(descriptionId));
            if (!registryForm.equals(translationForm)) {
                translationMismatches++;
                continue;
            }

            ItemStack defaultStack = item.getDefaultInstance();
            // Only plain items pass. A damageable or non-stackable default stack, or a default
            // component outside the allowlist, counts as unsuitable.
            if (defaultStack.isDamageableItem() || !defaultStack.isStackable() || !hasOnlyStandardComponents(item)) {
                unsuitableItems++;
                continue;
            }

            // getOrDefault returns the key itself when no translation is loaded, so the
            // display-name check runs only when a real translation exists. A name that parses to
            // no form is tolerated; only a name that parses to a different form rejects the item.
            String localizedName = Language.getInstance().getOrDefault(descriptionId, descriptionId);
            if (!localizedName.equals(descriptionId)) {
                MaterialForm displayForm = identify(localizedName);
                if (displayForm != null && !registryForm.equals(displayForm)) {
                    translationMismatches++;
                    continue;
                }
            }

            // Base confidence is 0.93. A tag whose path ends in the form and then the material,
            // such as c:ingots/iron for an iron ingot, raises it to 0.96.
            double confidence = 0.93;
            if (hasSupportingMaterialTag(itemTags, registryForm)) {
                confidence += 0.03;
            }
            // Candidates are bucketed by MaterialForm equality, so iron ingots from every
            // namespace land in one list.
            candidates.computeIfAbsent(registryForm, ignored -> new ArrayList<>()).add(
                    new ItemCandidate(id, confidence, defaultStack.getMaxStackSize(), itemTags));
        }

        // These copies leave the caller's sets untouched, while accepted groups are added to the
        // copies below. That stops two groups from one scan from claiming the same ID or name.
        Set<String> alreadyAssigned = new HashSet<>(manuallyAssignedIds);
        Set<String> reservedGroupNames = new HashSet<>(manuallyAssignedGroupNames);
        existingAuto.forEach(group -> {
            alreadyAssigned.addAll(group.itemIds());
            reservedGroupNames.add(group.name());
        });
        List<GeneratedGroup> generated = new ArrayList<>();
        int rejected = 0;
        int discovered = 0;
        int singleItemForms = 0;
        List<Map.Entry<MaterialForm, List<ItemCandidate>>> orderedCandidates = new ArrayList<>(candidates.entrySet());
        // Buckets are handled in alphabetical group-name order, which is also the order of the
        // appended sections.
        orderedCandidates.sort(Comparator.comparing(entry -> entry.getKey().groupName()));
        Map<String, Integer> namespacePriorities = new LinkedHashMap<>();
        // Each namespace gets the index of its first appearance in modPriority, so a duplicate
        // entry later in the list does not lower its rank.
        for (int index = 0; index < modPriority.size(); index++) {
            namespacePriorities.putIfAbsent(modPriority.get(index), index);
        }
        for (Map.Entry<MaterialForm, List<ItemCandidate>> entry : orderedCandidates) {
            // Listed namespaces come first, by their index. Unlisted ones get Integer.MAX_VALUE
            // and follow, and ties are broken by full ID. For example, priority [b, a] orders
            // b:iron_ingot, a:iron_ingot, c:iron_ingot. This is the item order written for the
            // group, and CanonicalItemResolver.fromGroups treats the first ID of a group as the
            // target for the rest.
            List<ItemCandidate> matching = entry.getValue().stream()
                    .sorted(Comparator.comparingInt((ItemCandidate candidate) -> namespacePriorities.getOrDefault(
                            candidate.id().getNamespace(), Integer.MAX_VALUE))
                            .thenComparing(candidate -> candidate.id().toString()))
                    .toList();
            // A form found in only one item has nothing to unify with, so it is counted neither as
            // discovered nor as rejected.
            if (matching.size() < 2) {
                singleItemForms++;
                continue;
            }
            discovered++;
            Set<String> namespaces = new HashSet<>();
            boolean ambiguous = false;
            // Every member must share the first member's default stack size, and no namespace may
            // supply two members. Either conflict rejects the whole bucket rather than dropping
            // single members.
            int commonStackLimit = matching.getFirst().stackLimit();
            for (ItemCandidate candidate : matching) {
                // Set.add returns false from the second item of a namespace onward, so a namespace
                // with three matches logs two warnings.
                if (!namespaces.add(candidate.id().getNamespace())) {
                    ambiguous = true;
                    LOGGER.warn("Skipping automatic candidate '{}': multiple matching items came from namespace '{}'.",
                            entry.getKey().groupName(), candidate.id().getNamespace());
                }
                if (candidate.confidence() < ACCEPTANCE_THRESHOLD) {
                    ambiguous = true;
                }
                if (candidate.stackLimit() != commonStackLimit) {
                    ambiguous = true;
                    LOGGER.warn("Skipping automatic candidate '{}': matching items have different default stack limits.",
                            entry.getKey().groupName());
                }
            }
            if (ambiguous) {
                rejected++;
                continue;
            }
            // An automatic group that already has this name is never edited, even when new
            // matching items appeared; those IDs are only logged. This check runs before
            // shouldAppend, which would otherwise treat the name as reserved and count the bucket
            // as rejected.
            GroupConfiguration.Group existingGroup = existingAuto.stream()
                    .filter(group -> group.name().equals(entry.getKey().groupName()))
                    .findFirst()
                    .orElse(null);
            if (existingGroup != null) {
                List<String> newlyDetected = matching.stream()
                        .map(candidate -> candidate.id().toString())
                        .filter(itemId -> !existingGroup.itemIds().contains(itemId))
                        .toList();
                LOGGER.info("Keeping existing automatic group '{}' unchanged, including its configured canonical order.{}",
                        entry.getKey().groupName(), newlyDetected.isEmpty()
                                ? ""
                                : " Newly detected IDs for review: " + newlyDetected);
                continue;
            }
            List<String> ids = matching.stream().map(candidate -> candidate.id().toString()).toList();
            // This fails if the name belongs to a manual group or to one accepted earlier in this
            // scan. It also fails if any ID already belongs to a manual, existing or newly
            // accepted group.
            if (!shouldAppend(entry.getKey().groupName(), ids, existingAuto, alreadyAssigned, reservedGroupNames)) {
                LOGGER.warn("Skipping automatic candidate '{}': its group name or item IDs are already configured.",
                        entry.getKey().groupName());
                rejected++;
                continue;
            }
            // The intersection of all members' tags, used only in the log message.
            Set<String> sharedTags = new HashSet<>(matching.getFirst().tags());
            matching.stream().skip(1).forEach(candidate -> sharedTags.retainAll(candidate.tags()));
            // The reported confidence is the lowest among the members.
            LOGGER.info("Accepted automatic candidate '{}' (confidence {}; matching form/material and "
                            + "translation keys{}): {}",
                    entry.getKey().groupName(),
                    String.format(Locale.ROOT, "%.2f",
                            matching.stream().mapToDouble(ItemCandidate::confidence).min().orElse(0.0)),
                    sharedTags.isEmpty() ? "" : "; shared tags " + sharedTags,
                    ids);
            generated.add(new GeneratedGroup(entry.getKey().groupName(), ids));
            alreadyAssigned.addAll(ids);
            reservedGroupNames.add(entry.getKey().groupName());
        }
        // The file is written once, after all buckets are decided. If the write fails, appended is
        // zero while accepted may be higher.
        AppendResult appendResult = appendGroups(autoConfigPath, generated);
        LOGGER.info("Automatic item scan: {} registered items scanned, {} candidate groups discovered, "
                        + "{} groups accepted, {} candidates rejected or ambiguous, {} groups appended; "
                        + "{} item forms had only one match, {} items lacked a supported form, "
                        + "{} translation keys disagreed, {} special/non-stackable items were excluded.",
                scanned, discovered, generated.size(), rejected, appendResult.appendedGroups(),
                singleItemForms, unclassifiedItems, translationMismatches, unsuitableItems);
        return new ScanResult(scanned, discovered, generated.size(), rejected,
                appendResult.appendedGroups(), appendResult.succeeded());
    }

    /**
     * Joins the words without separators, so "c:ingots/iron" becomes "cingotsiron" and "raw_block"
     * becomes "rawblock".
     */
    static String normalize(String input) {
        return String.join("", tokens(input)).toLowerCase(Locale.ROOT);
    }

    /**
     * True only if no existing group has this name and none of the candidate IDs is already
     * assigned.
     */
    static boolean shouldAppend(String groupName, List<String> candidateIds,
                                List<GroupConfiguration.Group> existingGroups, Set<String> assignedIds) {
        return existingGroups.stream().noneMatch(group -> group.name().equals(groupName))
                && candidateIds.stream().noneMatch(assignedIds::contains);
    }

    /**
     * Adds a reserved-name check, which covers manual group names and names accepted earlier in
     * the scan.
     */
    static boolean shouldAppend(String groupName, List<String> candidateIds,
                                List<GroupConfiguration.Group> existingGroups, Set<String> assignedIds,
                                Set<String> reservedGroupNames) {
        return !reservedGroupNames.contains(groupName)
                && shouldAppend(groupName, candidateIds, existingGroups, assignedIds);
    }

    /**
     * Registry paths, translation-key tails and display names are all parsed here. The result is
     * null when no form fits, or when the material is empty or contains an excluded word. The form
     * may end the name ("iron_ingot") or lead it ("ingot_iron"). A leading "block" also absorbs
     * "of" and "raw", so "Block of Raw Iron" gives material iron with form raw_block.
     */
    static MaterialForm identify(String input) {
        List<String> words = tokens(input);
        if (words.isEmpty()) {
            return null;
        }
        // This runs before the FORMS loop because "raw_iron_block" would otherwise match form raw
        // by its first word and yield material iron_block.
        if (words.size() > 2 && words.getFirst().equals("raw") && words.getLast().equals("block")) {
            List<String> materialWords = words.subList(1, words.size() - 1);
            return validMaterial(materialWords)
                    ? new MaterialForm(String.join("_", materialWords), "raw_block") : null;
        }
        for (String form : FORMS) {
            List<String> formWords = List.of(form.split("_"));
            // For each form, the suffix is tried before the prefix. The first form that fits
            // decides the result even if its material is rejected; later forms are not tried.
            if (endsWith(words, formWords)) {
                List<String> materialWords = words.subList(0, words.size() - formWords.size());
                return validMaterial(materialWords)
                        ? new MaterialForm(String.join("_", materialWords), form) : null;
            }
            if (startsWith(words, formWords)) {
                List<String> materialWords = words.subList(formWords.size(), words.size());
                // Only "block" absorbs these extra words, and each strip needs at least two words
                // so that a material is left.
                if (form.equals("block") && materialWords.size() > 1 && materialWords.getFirst().equals("of")) {
                    materialWords = materialWords.subList(1, materialWords.size());
                }
                if (form.equals("block") && materialWords.size() > 1 && materialWords.getFirst().equals("raw")) {
                    materialWords = materialWords.subList(1, materialWords.size());
                    form = "raw_block";
                }
                return validMaterial(materialWords)
                        ? new MaterialForm(String.join("_", materialWords), form) : null;
            }
        }
        return null;
    }

    private static boolean validMaterial(List<String> words) {
        return !words.isEmpty() && !hasExcludedToken(words);
    }

    private static boolean hasExcludedToken(List<String> words) {
        return words.stream().anyMatch(EXCLUDED_TOKENS::contains);
    }

    /**
     * Blank pieces, such as the empty one a leading separator produces, are dropped. An input made
     * only of separators yields an empty list.
     */
    private static List<String> tokens(String input) {
        return List.of(WORD_BOUNDARIES.split(input)).stream().filter(token -> !token.isBlank())
                .map(token -> token.toLowerCase(Locale.ROOT))
                .toList();
    }

    /**
     * Keeps the text after the last dot, or the whole key if it has none.
     */
    private static String descriptionPath(String descriptionId) {
        int separator = descriptionId.lastIndexOf('.');
        return separator < 0 ? descriptionId : descriptionId.substring(separator + 1);
    }

    private static boolean startsWith(List<String> words, List<String> prefix) {
        // The word list must be strictly longer, so a name made only of form words, like "ingot",
        // never matches and never leaves an empty material.
        return words.size() > prefix.size() && words.subList(0, prefix.size()).equals(prefix);
    }

    private static boolean endsWith(List<String> words, List<String> suffix) {
        return words.size() > suffix.size()
                && words.subList(words.size() - suffix.size(), words.size()).equals(suffix);
    }

    /**
     * Matches tags whose path, with the namespace and all separators removed, ends in the form and
     * then the material, either as is or with an s added. For an iron ingot both "ingotiron" and
     * "ingotsiron" qualify, so c:ingots/iron supports it. A form that already ends in s gets no
     * second s.
     */
    private static boolean hasSupportingMaterialTag(Set<String> tags, MaterialForm form) {
        String material = normalize(form.material());
        String singularForm = normalize(form.form());
        String pluralForm = singularForm.endsWith("s") ? singularForm : singularForm + "s";
        return tags.stream().map(tag -> {
            int namespaceSeparator = tag.indexOf(':');
            return normalize(namespaceSeparator < 0 ? tag : tag.substring(namespaceSeparator + 1));
        }).anyMatch(path -> path.endsWith(singularForm + material) || path.endsWith(pluralForm + material));
    }

    /**
     * Any default component besides the common ones every item carries and these three marks the
     * item as special and excludes it.
     */
    private static boolean hasOnlyStandardComponents(Item item) {
        return item.components().keySet().stream().allMatch(type -> ComponentAllowlist.ALLOWED.contains(type)
                || DataComponents.COMMON_ITEM_COMPONENTS.keySet().contains(type));
    }

    /**
     * As a nested class, it is initialized and the set is built only when
     * hasOnlyStandardComponents first reads it.
     */
    private static final class ComponentAllowlist {
        private static final Set<DataComponentType<?>> ALLOWED = Set.of(
                DataComponents.MAX_STACK_SIZE,
                DataComponents.ITEM_NAME,
                DataComponents.ITEM_MODEL
        );
    }

    /**
     * Each group is written as a table section: a leading line separator, then "[iron_ingot]",
     * then "items = [", then one quoted ID per line with commas between, then "]". The leading
     * separator keeps a section from running into a final line that lacks one.
     */
    private static AppendResult appendGroups(Path path, List<GeneratedGroup> groups) {
        // No groups means no write at all, and this is reported as success.
        if (groups.isEmpty()) {
            return new AppendResult(0, true);
        }

        StringBuilder output = new StringBuilder();
        for (GeneratedGroup group : groups) {
            output.append(System.lineSeparator()).append('[').append(group.name()).append(']')
                    .append(System.lineSeparator()).append("items = [").append(System.lineSeparator());
            for (int index = 0; index < group.itemIds().size(); index++) {
                output.append("    \"").append(group.itemIds().get(index)).append('"');
                if (index + 1 < group.itemIds().size()) {
                    output.append(',');
                }
                output.append(System.lineSeparator());
            }
            output.append(']').append(System.lineSeparator());
        }
        try {
            // APPEND without CREATE requires the file to exist. A missing file throws like any
            // other write error and is reported as zero groups appended, with succeeded false.
            Files.writeString(path, output, StandardOpenOption.APPEND);
            return new AppendResult(groups.size(), true);
        } catch (IOException exception) {
            LOGGER.error("Could not append discovered groups to automatic unification config '{}'.", path, exception);
            return new AppendResult(0, false);
        }
    }

    private record GeneratedGroup(String name, List<String> itemIds) {
    }

    private record AppendResult(int appendedGroups, boolean succeeded) {
    }

    private record ItemCandidate(Identifier id, double confidence, int stackLimit, Set<String> tags) {
    }

    /**
     * Record equality on material and form is what buckets candidates. groupName, for example iron
     * plus raw_block giving iron_raw_block, is the section name written to the config.
     */
    record MaterialForm(String material, String form) {
        String groupName() {
            return material + "_" + form;
        }
    }

    /**
     * rejectedGroups counts ambiguous buckets and those blocked by existing configuration.
     * configWriteSucceeded is false only when the append threw.
     */
    record ScanResult(int scannedItems, int discoveredGroups, int acceptedGroups, int rejectedGroups,
                      int appendedGroups, boolean configWriteSucceeded) {
    }
}
