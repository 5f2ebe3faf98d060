package net.minecraft.client.renderer.state;

/** Stand-in for Minecraft's LightmapRenderState. */
public class LightmapRenderState {
    public boolean needsUpdate;
}
