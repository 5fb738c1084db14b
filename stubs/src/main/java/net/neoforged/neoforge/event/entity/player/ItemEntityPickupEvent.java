// Stand-in for NeoForge's ItemEntityPickupEvent: a player picked up an item entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    protected ItemEntityPickupEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Posted after the stack has gone into the player's inventory. */
    public static class Post extends ItemEntityPickupEvent {
        public Post(Player player) {
            super(player);
        }
    }
}
