package net.neoforged.neoforge.client;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

/** Stand-in for NeoForge's CustomCloudsRenderer: returning true replaces the vanilla clouds. */
public interface CustomCloudsRenderer {
    boolean renderClouds(LevelRenderState levelRenderState, Vec3 camPos, CloudStatus cloudStatus, int cloudColor,
            float cloudHeight, int cloudRange, Matrix4fc modelViewMatrix);
}
