package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.dimension.DimensionType;

/** Stand-in for Minecraft's SkyRenderState. */
public class SkyRenderState {
    public DimensionType.Skybox skybox = DimensionType.Skybox.OVERWORLD;
    public float sunAngle;
    public float moonAngle;
    public float starBrightness;
    public float rainBrightness;
    public MoonPhase moonPhase = MoonPhase.FULL_MOON;
}
