package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleType: only what genesis_horizon and its core call. */
public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) {
    }
}
