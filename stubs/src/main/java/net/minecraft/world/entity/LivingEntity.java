package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity: an entity with items in its hands; only a player's main hand holds one here. */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** The main hand is the only hand. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return getMainHandItem();
    }

    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }
}
