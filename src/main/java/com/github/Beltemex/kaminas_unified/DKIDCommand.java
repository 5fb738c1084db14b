/*
 * Registers the /dkid command. Its subcommands show the IDs and tags of the held item or of
 * inventory items as coloured text that copies to the clipboard when clicked. A permission-gated
 * rescan hands off to UnificationService. Each handler's return value is the command result: 0
 * when there is nothing to show or the command fails, otherwise 1 or the number of IDs listed. The
 * styling helpers are package-visible.
 */
package com.github.Beltemex.kaminas_unified;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class DKIDCommand {
    private DKIDCommand() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare /dkid behaves like /dkid hand; requires hides rescan from sources without
        // GameMaster permission.
        dispatcher.register(LiteralArgumentBuilder.<CommandSourceStack>literal("dkid")
            .executes(context -> showHand(context.getSource()))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("hand").executes(context -> showHand(context.getSource())))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("inventory").executes(context -> showInventory(context.getSource(), false)))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("hotbar").executes(context -> showInventory(context.getSource(), true)))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("rescan")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .executes(context -> rescan(context.getSource())))
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("help").executes(context -> showHelp(context.getSource()))));
    }

    private static int showHand(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException for non-player sources such as the server console, and
        // Brigadier reports that as a command error.
        var player = source.getPlayerOrException();
        var stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Your main hand is empty."), false);
            return 0;
        }

        var id = registryId(stack);
        // Tags come from the item's built-in registry holder, so they are whatever tags are
        // currently bound to the item.
        var holder = stack.getItem().builtInRegistryHolder();
        var tags = holder.tags().toList();
        var message = Component.literal("Id: ").append(copyableItemId(id))
            .append(Component.literal("\nTag: "));
        if (tags.isEmpty()) {
            message.append(Component.literal("none").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x55FF55))));
        } else {
            // Each tag becomes its own clickable component, with a comma between them, so tags can
            // be copied one at a time.
            for (int index = 0; index < tags.size(); index++) {
                if (index > 0) {
                    message.append(Component.literal(", "));
                }
                message.append(copyableTag(tags.get(index)));
            }
        }
        source.sendSuccess(() -> message, false);
        // Returns 1 however many tags were listed.
        return 1;
    }

    private static int showInventory(CommandSourceStack source, boolean hotbarOnly) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        int size = player.getInventory().getContainerSize();
        // The hotbar is slots 0 to 8; Math.min guards against an inventory with fewer than nine
        // slots.
        int limit = hotbarOnly ? Math.min(9, size) : size;
        List<String> ids = new ArrayList<>();
        for (int slot = 0; slot < limit; slot++) {
            var stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                // Keeps one line per non-empty slot, so two stacks of the same item list the same
                // ID twice.
                ids.add(registryId(stack));
            }
        }

        var label = hotbarOnly ? "Hotbar" : "Inventory";
        if (ids.isEmpty()) {
            source.sendSuccess(() -> Component.literal(label + " is empty."), false);
            return 0;
        }
        var message = Component.literal(label + ":\n").append(copyableItemIds(ids));
        source.sendSuccess(() -> message, false);
        // The command result is the number of non-empty slots shown.
        return ids.size();
    }

    private static int rescan(CommandSourceStack source) {
        // Checked again in addition to the requires filter on the rescan node.
        if (!source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            source.sendFailure(Component.literal("You do not have permission to rescan automatic item groups."));
            return 0;
        }
        if (!UnificationService.isAutomaticScanEnabled()) {
            source.sendFailure(Component.literal("Automatic scanning is disabled in the mod configuration."));
            return 0;
        }
        // A false result means the scan did not complete and is reported to the sender as a
        // failure.
        boolean completed = UnificationService.rescan(source.getServer());
        if (!completed) {
            source.sendFailure(Component.literal(
                "Automatic item scan failed; check the server log and configuration files."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Automatic item scan completed."), false);
        return 1;
    }

    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(
            "Usage: /dkid [hand|inventory|hotbar|rescan|help]. /dkid shows your main-hand item ID; rescan requires GameMaster command permission."), false);
        return 1;
    }

    private static String registryId(ItemStack stack) {
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Falls back to a fixed placeholder text when the registry has no key for the item.
        return id == null ? "unregistered:item" : id.toString();
    }

    static MutableComponent copyableItemId(String id) {
        return Component.literal(id).withStyle(style -> style
            .withColor(TextColor.fromRgb(0xD580FF))
            .withClickEvent(new ClickEvent.CopyToClipboard(id))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to copy item ID"))));
    }

    /**
     * All IDs share one component, so a single click copies the whole newline-joined list.
     */
    static MutableComponent copyableItemIds(List<String> ids) {
        var joinedIds = String.join("\n", ids);
        return Component.literal(joinedIds).withStyle(style -> style
            .withColor(TextColor.fromRgb(0xD580FF))
            .withClickEvent(new ClickEvent.CopyToClipboard(joinedIds))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to copy all item IDs"))));
    }

    /**
     * Builds its style from Style.EMPTY with the same green used for "none" in showHand.
     */
    static MutableComponent copyableTag(TagKey<Item> tag) {
        var id = tag.location().toString();
        var style = Style.EMPTY
            .withColor(TextColor.fromRgb(0x55FF55))
            .withClickEvent(new ClickEvent.CopyToClipboard(id))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to copy item tag")));
        return Component.literal(id).withStyle(style);
    }
}
