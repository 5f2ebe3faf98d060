package com.brarora.horizon.client.render;

/**
 * Dynamic light density: how many lights each quality level allows.
 */
public enum DynamicLightQuality {
    BALANCED(8),
    /**
     * This 16 equals ColouredBlockLights.CAPACITY, the most coloured sources published at once.
     */
    CINEMATIC(16);

    private final int maxLights;

    DynamicLightQuality(final int maxLights) {
        this.maxLights = maxLights;
    }

    public int maxLights() {
        return this.maxLights;
    }

}
