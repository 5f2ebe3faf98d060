package net.minecraft.core.particles;

/** Stand-in for Minecraft's ColorParticleOption: a particle type with an ARGB colour. */
public record ColorParticleOption(ParticleType<ColorParticleOption> getType, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }
}
