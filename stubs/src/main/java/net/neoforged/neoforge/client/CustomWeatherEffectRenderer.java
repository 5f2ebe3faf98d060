package net.neoforged.neoforge.client;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.phys.Vec3;

/** Stand-in for NeoForge's CustomWeatherEffectRenderer: returning true replaces the vanilla weather. */
public interface CustomWeatherEffectRenderer {
    boolean renderSnowAndRain(LevelRenderState levelRenderState, WeatherRenderState weatherState,
            MultiBufferSource bufferSource, Vec3 cameraPos);

    boolean tickRain(ClientLevel level, int ticks, Camera camera);
}
