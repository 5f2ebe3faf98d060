package net.minecraft.client;

import net.minecraft.server.level.ParticleStatus;

/** Stand-in for Minecraft's Options: the video and view settings the mod reads, at the game's defaults. */
public class Options {
    public boolean hideGui;
    /**
     * Always first person here, with no setter; in the game the camera type can be changed, for
     * example with F5.
     */
    private final CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final OptionInstance<Integer> weatherRadius = new OptionInstance<>(10);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(3);
    private final OptionInstance<Boolean> improvedTransparency = new OptionInstance<>(false);

    public CameraType getCameraType() {
        return cameraType;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<CloudStatus> cloudStatus() {
        return cloudStatus;
    }

    public OptionInstance<Integer> weatherRadius() {
        return weatherRadius;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Boolean> improvedTransparency() {
        return improvedTransparency;
    }

    /**
     * This returns only the option value; the game also caps it by the view distance the server
     * sends.
     */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }
}
