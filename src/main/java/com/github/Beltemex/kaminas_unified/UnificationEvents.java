/*
 * Connects server events to unification: it registers the command, scans at server start, reloads
 * the configuration after a full datapack sync, logs the session's recipe output count on
 * stopping, and canonicalizes item entities as they join a level and player inventories on pickup
 * and login. Each world-facing handler returns early on the client side, so changes happen only on
 * the server, and inventory changes are logged only when at least one stack was replaced.
 */
package com.github.Beltemex.kaminas_unified;

import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@EventBusSubscriber(modid = Kaminas_unified.MODID)
public final class UnificationEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    private UnificationEvents() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        DKIDCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        UnificationService.scanAtServerStart(event.getServer());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means the sync is for a single joining player; only a sync to all
        // players triggers the configuration reload.
        if (event.getPlayer() != null) return;
        // The current server may be null, in which case nothing is reloaded.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) UnificationService.reloadConfiguration(server);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        LOGGER.info("Canonicalized {} recipe output stacks during this server session.", UnificationService.recipeTransformationCount());
    }

    @SubscribeEvent
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        ItemStack stack = itemEntity.getItem();
        ItemStack canonical = UnificationService.canonicalCopy(stack);
        // A different instance means a canonical replacement was produced; the same instance
        // leaves the entity untouched and unlogged.
        if (canonical != stack) {
            itemEntity.setItem(canonical);
            LOGGER.debug("Canonicalized dropped item entity {}.", stack.getItem());
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        Player player = event.getPlayer();
        if (player.level().isClientSide()) return;
        // The Post event runs after the picked-up stack is in the inventory, so the new stack is
        // covered by the scan.
        logInventoryChanges(player, UnificationService.canonicalizeInventory(player), "after item pickup");
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        logInventoryChanges(player, UnificationService.canonicalizeInventory(player), "on player login");
    }

    private static void logInventoryChanges(Player player, int changed, String when) {
        // Zero or negative counts are not logged.
        if (changed <= 0) return;
        LOGGER.info("Canonicalized {} item stacks in {}'s inventory {}.", changed, player.getPlainTextName(), when);
    }
}
