package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractArrow: a projectile that flies along its motion each tick. */
public class AbstractArrow extends Entity {
    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!onGround()) {
            setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
        }
    }
}
