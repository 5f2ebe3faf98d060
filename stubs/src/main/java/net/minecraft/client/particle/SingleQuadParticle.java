package net.minecraft.client.particle;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's SingleQuadParticle: a sprite quad with colour, alpha, size and roll. */
public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        this(level, x, y, z, 0.0D, 0.0D, 0.0D, sprite);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
            TextureAtlasSprite sprite) {
        super(level, x, y, z, dx, dy, dz);
        this.sprite = sprite;
        quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    public FacingCameraMode getFacingCameraMode() {
        return FacingCameraMode.LOOKAT_XYZ;
    }

    protected abstract Layer getLayer();

    /**
     * What a frame would draw: the layer, the rotation from the facing mode, the size and the
     * sprite; the engine calls this in place of drawing.
     */
    public Layer extract(Quaternionf rotation, Camera camera, float partialTick) {
        getFacingCameraMode().setRotation(rotation, camera, partialTick);
        float turn = oRoll + (roll - oRoll) * partialTick;
        if (turn != 0.0F) rotation.rotateZ(turn);
        getQuadSize(partialTick);
        return getLayer();
    }

    /** Turns the quad to face the camera. */
    @FunctionalInterface
    public interface FacingCameraMode {
        FacingCameraMode LOOKAT_XYZ = (rotation, camera, partialTick) -> rotation.set(camera.rotation());

        void setRotation(Quaternionf rotation, Camera camera, float partialTick);
    }

    /** Which sheet and pipeline a particle draws with. */
    public record Layer(boolean translucent, Identifier textureAtlasLocation, RenderPipeline pipeline) {
        public static final Layer TRANSLUCENT = new Layer(true, TextureAtlas.LOCATION_PARTICLES,
                RenderPipelines.TRANSLUCENT_PARTICLE);
    }
}
