package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LightningBolt: a flash that lives a few ticks. */
public class LightningBolt extends Entity {
    private int life = 8;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (--life <= 0) {
            discard();
        }
    }
}
