package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

/** Stand-in for Minecraft's OutputTarget: where a kind of geometry is drawn (here: the main target). */
public enum OutputTarget {
    WEATHER_TARGET;

    public RenderTarget getRenderTarget() {
        return Minecraft.getInstance().getMainRenderTarget();
    }
}
