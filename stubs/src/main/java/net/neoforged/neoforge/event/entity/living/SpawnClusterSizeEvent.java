package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's SpawnClusterSizeEvent: the size of the group a natural spawn makes. */
public class SpawnClusterSizeEvent extends Event {
    private final Mob entity;
    private int size;

    public SpawnClusterSizeEvent(Mob entity, int size) {
        this.entity = entity;
        this.size = size;
    }

    public Mob getEntity() {
        return entity;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
