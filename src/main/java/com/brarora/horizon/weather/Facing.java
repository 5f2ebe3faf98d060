package com.brarora.horizon.weather;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * How a particle's quad turns to face the observer. The serialized names are
 * what the codec reads and writes, so they must not be respelled.
 */
public enum Facing implements StringRepresentable {

    /** Quad faces the camera. */
    CAMERA("camera"),

    /** Quad faces the camera with its long axis aligned to the motion direction. */
    VELOCITY("velocity"),

    /** Quad is aligned to the full three-dimensional motion direction. */
    VELOCITY_3D("velocity_3d"),

    /** Quad lies flat against the ground. */
    GROUND("ground");

    /**
     * The codec reads and writes getSerializedName, not the constant's name. Renaming a constant
     * is harmless, but changing a string breaks stored data.
     */
    public static final Codec<Facing> CODEC = StringRepresentable.fromEnum(Facing::values);

    private final String serializedName;

    Facing(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** Whether the quad's long axis follows the velocity — both velocity modes. */
    public boolean alignsToVelocity() {
        // CAMERA and GROUND ignore velocity. A new velocity-driven mode has to be added here too.
        return this == VELOCITY || this == VELOCITY_3D;
    }
}
