package net.neoforged.neoforge.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for NeoForge's CustomEnvironmentEffectsRendererManager: the registered renderers by id. */
public final class CustomEnvironmentEffectsRendererManager {
    public static final Map<Identifier, CustomWeatherEffectRenderer> WEATHER = new LinkedHashMap<>();
    public static final Map<Identifier, CustomCloudsRenderer> CLOUDS = new LinkedHashMap<>();

    private CustomEnvironmentEffectsRendererManager() {
    }
}
