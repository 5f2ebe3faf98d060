package com.brarora.horizon.client.weather;

import com.brarora.horizon.client.atmosphere.SoftParticleRendering;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;

/**
 * One puff of breath. Fades in and out over its life while it drifts upward and grows.
 */
public final class BreathParticle extends SingleQuadParticle {

    /** Size at the end of its life, as a multiple of the starting size. */
    private static final float GROWTH = 3.2f;
    /** Upward speed added each tick. */
    private static final double RISE = 0.004;
    /** Velocity multiplier applied each tick. */
    private static final float DRAG = 0.86f;

    private final float peakAlpha;

    public BreathParticle(ClientLevel level, double x, double y, double z,
                          double dx, double dy, double dz, SpriteSet sprites,
                          float size, float peakAlpha, int maxAge) {
        super(level, x, y, z, 0, 0, 0, sprites.first());
        this.setSprite(sprites.get(random));
        // Velocity is assigned after super so the values passed in are the ones used.
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.quadSize = size;
        this.lifetime = maxAge;
        this.peakAlpha = peakAlpha;
        // The puff starts invisible; tick raises alpha from here.
        this.alpha = 0f;
        this.hasPhysics = false;
        this.gravity = 0f;
        // Speed decays each tick; after 10 ticks about 0.22 of it remains.
        this.friction = DRAG;
        this.bCol = 1f;
        this.gCol = 1f;
        this.rCol = 1f;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.removed) {
            return;
        }
        this.yd += RISE;
        // The max(1, …) avoids dividing by zero when the lifetime is 0. Alpha follows a sine
        // curve: 0 at birth, the peak at half life, and 0 at the end.
        float t = (float) this.age / Math.max(1, this.lifetime);
        this.alpha = this.peakAlpha * Mth.sin(t * Mth.PI);
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Partial ticks keep the growth smooth between ticks. The clamp stops growth at 3.2 times
        // the start size; at half life the size is 2.1 times.
        float t = Math.min(1f, (this.age + partialTick) / Math.max(1, this.lifetime));
        return this.quadSize * (1f + (GROWTH - 1f) * t);
    }

    @Override
    protected SingleQuadParticle.Layer getLayer() {
        return SoftParticleRendering.layer();
    }
}
