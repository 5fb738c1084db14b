// Stand-in for NeoForge's ItemEntityPickupEvent: a player picked up an item entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity itemEntity;

    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
        this.itemEntity = itemEntity;
    }

    public Player getPlayer() {
        return player;
    }

    /** Posted after the stack has gone into the player's inventory. */
    public static class Post extends ItemEntityPickupEvent {
        public Post(Player player, ItemEntity itemEntity) {
            super(player, itemEntity);
        }
    }
}
