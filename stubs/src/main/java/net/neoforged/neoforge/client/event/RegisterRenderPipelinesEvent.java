package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterRenderPipelinesEvent: pipelines go to RenderPipelines.REGISTERED. */
public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    public void registerPipeline(RenderPipeline pipeline) {
        RenderPipelines.register(pipeline);
    }
}
