package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: an inventory whose selected slot is the main hand, and messages to its screen. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private PermissionSet permissions = PermissionSet.NONE;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    /** The main hand is the only hand. */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(inventory.getSelectedSlot(), stack);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public boolean isCreative() {
        return false;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    /** Shows a message in chat, or above the hotbar when overlay is set. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }
}
