package net.minecraft.world.phys;

/** Stand-in for Minecraft's HitResult: what a ray hit, and where. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public enum Type {
        MISS, BLOCK
    }
}
