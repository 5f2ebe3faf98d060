package com.brarora.core.season;

/** Lays the seasons over the year. */
@FunctionalInterface
public interface SeasonProvider {
    /**
     * Where {@code season} begins, as a fraction of the year (0..1). Each season lasts until the
     * next one begins; the four starts must differ.
     */
    double start(Season season);
}
