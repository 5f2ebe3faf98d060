/*
 * Makes each listed weather particle type's sprite set available by registry id. register attaches
 * a listener to the mod event bus, so it must run before the client fires the particle-provider
 * registration event. When the event fires, onRegisterProviders calls capture for each type.
 * capture registers a factory that stores the sprite set it receives in SETS under the type's id.
 * Afterwards, get looks sets up by id and ready reports whether any set has been stored.
 */
package com.brarora.horizon.client.atmosphere;

import com.brarora.horizon.registry.HorizonRegistries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jspecify.annotations.Nullable;

/**
 * Captures each weather {@link ParticleType}'s {@link SpriteSet} through the
 * {@link RegisterParticleProvidersEvent} hook, so the custom {@link AtmosphereParticle} can draw any
 * of the registered sprites.
 *
 * <p>The recording provider is only the registration vehicle - it is never used to create a
 * particle, and returns {@code null} if ever invoked.
 */
public final class AtmosphereSprites {

    /**
     * Keyed by the particle type's registry id; a concurrent map, so a put from the registration
     * factory and a get elsewhere need no extra locking.
     */
    private static final Map<Identifier, SpriteSet> SETS = new ConcurrentHashMap<>();

    private AtmosphereSprites() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterParticleProvidersEvent.class, AtmosphereSprites::onRegisterProviders);
    }

    /**
     * A type left off this list never gets a stored set, so get returns null for its id.
     */
    private static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        capture(event, HorizonRegistries.MIST);
        capture(event, HorizonRegistries.SAND_HAZE);
        capture(event, HorizonRegistries.SAND_GRAIN);
        capture(event, HorizonRegistries.SAND_CHIP);
        capture(event, HorizonRegistries.RAIN_DROP);
        capture(event, HorizonRegistries.RAIN_RIPPLE);
        capture(event, HorizonRegistries.HAIL_STONE);
        capture(event, HorizonRegistries.SNOW_POWDER);
        capture(event, HorizonRegistries.SNOW_CLUMP);
        capture(event, HorizonRegistries.SNOW_FLAKE);
        capture(event, HorizonRegistries.SNOW_GUST);
        capture(event, HorizonRegistries.WIND_DRIFT);
        capture(event, HorizonRegistries.TUMBLEWEED);
        capture(event, HorizonRegistries.POLLEN);
        capture(event, HorizonRegistries.DUST_MOTE);
        capture(event, HorizonRegistries.SPORE);
        capture(event, HorizonRegistries.ASH);
    }

    private static <T extends ParticleOptions> void capture(RegisterParticleProvidersEvent event,
                                                            DeferredHolder<ParticleType<?>, ? extends ParticleType<T>> type) {
        // The id is read here so the factory lambda captures it; the factory may run after capture
        // returns.
        Identifier id = type.getId();
        event.registerSpriteSet(type.get(), sprites -> {
            // If the factory runs again, the new set replaces the stored one for that id.
            SETS.put(id, sprites);
            return (options, level, x, y, z, dx, dy, dz, random) -> null;
        });
    }

    @Nullable
    public static SpriteSet get(Identifier id) {
        return SETS.get(id);
    }

    /**
     * True once any factory has run; this does not mean every listed type has a set.
     */
    public static boolean ready() {
        return !SETS.isEmpty();
    }
}
