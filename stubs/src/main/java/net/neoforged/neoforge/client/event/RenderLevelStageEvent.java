/*
 * NeoForge defines more stage subclasses than the three in this stub.
 */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4fc;

/** Stand-in for NeoForge's RenderLevelStageEvent: one subclass per stage, posted on the game bus in frame order. */
public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final Matrix4fc modelViewMatrix;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, Matrix4fc modelViewMatrix) {
        this.levelRenderState = levelRenderState;
        this.modelViewMatrix = modelViewMatrix;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public Matrix4fc getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static class AfterSky extends RenderLevelStageEvent {
        public AfterSky(LevelRenderState state, Matrix4fc modelView) {
            super(state, modelView);
        }
    }

    public static class AfterTranslucentParticles extends RenderLevelStageEvent {
        public AfterTranslucentParticles(LevelRenderState state, Matrix4fc modelView) {
            super(state, modelView);
        }
    }

    public static class AfterLevel extends RenderLevelStageEvent {
        public AfterLevel(LevelRenderState state, Matrix4fc modelView) {
            super(state, modelView);
        }
    }
}
