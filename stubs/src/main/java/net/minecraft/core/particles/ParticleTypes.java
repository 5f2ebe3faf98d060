package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's ParticleTypes: the vanilla particles genesis_horizon names. */
public final class ParticleTypes {
    public static final SimpleParticleType DRIPPING_WATER = simple("dripping_water");
    public static final SimpleParticleType FIREFLY = simple("firefly");
    public static final SimpleParticleType RAIN = simple("rain");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = simple("spore_blossom_air");
    /**
     * Vanilla registers this with ColorParticleOption's codec and stream codec; this stub's
     * ParticleType carries neither.
     */
    public static final ParticleType<ColorParticleOption> TINTED_LEAVES =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace("tinted_leaves"), new ParticleType<>(false));

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
