package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's ParticleProvider: makes a particle for options of one type. */
@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    @Nullable Particle createParticle(T options, ClientLevel level, double x, double y, double z, double dx, double dy,
            double dz, RandomSource random);
}
