package net.neoforged.neoforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterParticleProvidersEvent: registers into the particle engine. */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final ParticleEngine engine;

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
            ParticleEngine.SpriteParticleRegistration<T> registration) {
        engine.register(type, registration);
    }
}
