package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ViewportEvent: posted on the game bus while a frame sets up its view. */
public abstract class ViewportEvent extends Event {
    private final Camera camera;
    private final double partialTick;

    protected ViewportEvent(Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() {
        return camera;
    }

    public double getPartialTick() {
        return partialTick;
    }

    /** The fog colour, changed in place by listeners. */
    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(Camera camera, double partialTick, float red, float green, float blue) {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() {
            return red;
        }

        public float getGreen() {
            return green;
        }

        public float getBlue() {
            return blue;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }

    /** The fog distances of this frame, changed in place by listeners through getFogData(). */
    public static class RenderFog extends ViewportEvent {
        private final FogType type;
        private final FogData fogData;

        public RenderFog(Camera camera, double partialTick, FogType type, FogData fogData) {
            super(camera, partialTick);
            this.type = type;
            this.fogData = fogData;
        }

        public FogType getType() {
            return type;
        }

        public FogData getFogData() {
            return fogData;
        }
    }
}
