/*
 * Unlike NeoForge's event, this one carries no spawn position or difficulty.
 */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's FinalizeSpawnEvent: posted before a mob spawn is finalised; a cancelled spawn is dropped. */
public class FinalizeSpawnEvent extends Event {
    private final Mob entity;
    private final Level level;
    private final EntitySpawnReason spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, Level level, EntitySpawnReason spawnType) {
        this.entity = entity;
        this.level = level;
        this.spawnType = spawnType;
    }

    public Mob getEntity() {
        return entity;
    }

    public Level getLevel() {
        return level;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    public void setSpawnCancelled(boolean cancel) {
        spawnCancelled = cancel;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}
