package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.CustomCloudsRenderer;
import net.neoforged.neoforge.client.CustomEnvironmentEffectsRendererManager;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;

/** Stand-in for NeoForge's RegisterCustomEnvironmentEffectRendererEvent; the environment attributes pick a renderer by id. */
public class RegisterCustomEnvironmentEffectRendererEvent extends Event implements IModBusEvent {
    public void registerWeatherEffectRenderer(Identifier id, CustomWeatherEffectRenderer renderer) {
        CustomEnvironmentEffectsRendererManager.WEATHER.put(id, renderer);
    }

    public void registerCloudRenderer(Identifier id, CustomCloudsRenderer renderer) {
        CustomEnvironmentEffectsRendererManager.CLOUDS.put(id, renderer);
    }
}
