package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleOptions: only what genesis_horizon and its core call. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
