/*
 * Lighting modes whose strength LightEngine writes out; VANILLA means LightEngine stages no
 * override.
 */
package com.brarora.horizon.client.render;

public enum LightEngineMode {
    VANILLA(0.0F),
    BALANCED(0.6F),
    CINEMATIC(1.0F);

    private final float strength;

    LightEngineMode(float strength) {
        this.strength = strength;
    }

    public float strength() {
        return strength;
    }
}
