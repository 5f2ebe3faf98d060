package com.brarora.core.moon;

import net.minecraft.world.level.MoonPhase;

/** Moonlight by phase: full at the full moon (phase 0), none at the new moon (phase 4). */
public final class GenesisMoon {
    private GenesisMoon() {}

    public static float brightness(MoonPhase phase) {
        return (float) (0.5 + 0.5 * Math.cos(2.0 * Math.PI * phase.ordinal() / MoonPhase.values().length));
    }
}
