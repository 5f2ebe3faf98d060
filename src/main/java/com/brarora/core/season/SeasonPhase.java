package com.brarora.core.season;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Thirds of a season. */
public enum SeasonPhase {
    EARLY, MID, LATE;

    /** The phase at {@code progress} (0..1) through a season. */
    public static SeasonPhase at(float progress) {
        return progress < 1f / 3f ? EARLY : progress < 2f / 3f ? MID : LATE;
    }

    /** Where this phase starts within its season, 0..1. */
    public float start() {
        return ordinal() / 3f;
    }

    /** For example "Early Spring". */
    public MutableComponent describe(Season season) {
        return Component.translatable("season_phase.genesis_core." + name().toLowerCase(Locale.ROOT),
                Component.translatable(season.getTranslationKey()));
    }
}
