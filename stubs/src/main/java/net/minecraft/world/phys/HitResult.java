package net.minecraft.world.phys;

/** Stand-in for Minecraft's HitResult: what a ray hit. */
public abstract class HitResult {
    public enum Type {
        MISS, BLOCK
    }
}
