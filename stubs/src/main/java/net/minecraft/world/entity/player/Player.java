// Stand-in for Minecraft's Player: a named entity with an inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Always slot 0 here; Minecraft uses the selected hotbar slot.
     */
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public String getPlainTextName() {
        return name;
    }
}
