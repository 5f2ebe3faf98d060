package net.minecraft.client.renderer.state.level;

/** Stand-in for Minecraft's LevelRenderState: what a frame extracted from the level. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public final WeatherRenderState weatherRenderState = new WeatherRenderState();
}
