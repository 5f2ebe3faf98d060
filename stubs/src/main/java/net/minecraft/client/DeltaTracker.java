package net.minecraft.client;

/** Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn and the ticks since the last frame. */
public final class DeltaTracker {
    private float partialTick;
    private float deltaTicks;

    public void advance(float deltaTicks, float partialTick) {
        this.deltaTicks = deltaTicks;
        this.partialTick = partialTick;
    }

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }

    public float getGameTimeDeltaTicks() {
        return deltaTicks;
    }
}
