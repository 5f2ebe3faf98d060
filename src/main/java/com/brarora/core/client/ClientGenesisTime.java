package com.brarora.core.client;

import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimePayload;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The client's copy of the server's Genesis clock and season. Between syncs the clock runs on
 * with the client's ticks; everything is cleared on logging out.
 */
public final class ClientGenesisTime {
    private static volatile @Nullable GenesisTimePayload latest;
    private static volatile long ticksSinceSync;
    private static volatile long syncedAtNanos;

    private ClientGenesisTime() {}

    /** Takes a sync from the server. */
    public static void accept(GenesisTimePayload payload) {
        latest = payload;
        ticksSinceSync = 0L;
        syncedAtNanos = System.nanoTime();
    }

    /** The last sync, or null before the first. */
    public static @Nullable GenesisTimePayload latest() {
        return latest;
    }

    /** One client tick. */
    public static void tick() {
        if (latest != null) ticksSinceSync++;
    }

    public static void clear() {
        latest = null;
        ticksSinceSync = 0L;
    }

    public static @Nullable GenesisTime getTime() {
        GenesisTimePayload synced = latest;
        return synced == null ? null : GenesisTime.of(synced.calendar(), synced.ticks() + ticksSinceSync);
    }

    /** The time to show for {@code level}; null with no level or no time yet. */
    public static @Nullable GenesisTime getDisplayTime(@Nullable Level level) {
        return level == null ? null : getTime();
    }

    public static @Nullable Season getSeason() {
        GenesisTimePayload synced = latest;
        return synced == null ? null : synced.season();
    }

    /** The Genesis tick with the partial tick added, for smooth motion; 0 before the first sync. */
    public static double fractionalTick(float partialTick) {
        GenesisTimePayload synced = latest;
        return synced == null ? 0.0 : synced.ticks() + ticksSinceSync + (double) partialTick;
    }

    /** Real seconds since the last sync; 0 before the first. */
    public static double getSecondsSinceSync() {
        return latest == null ? 0.0 : (System.nanoTime() - syncedAtNanos) / 1.0E9;
    }
}
