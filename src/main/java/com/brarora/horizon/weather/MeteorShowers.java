package com.brarora.horizon.weather;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.data.DataSet;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.jspecify.annotations.Nullable;

/**
 * Meteor shower scheduling, entirely event-driven. Every loaded shower gets
 * one {@link GenesisSchedule} event at its peak day; when it fires, that
 * shower is re-armed for its next peak, a year ahead.
 *
 * <p>On server start every armed {@link #PEAK} event is cancelled before the
 * loaded set is re-armed, so events for showers that no longer exist are
 * dropped.
 */
public final class MeteorShowers {

    /** The handled event type: fires on a shower's peak day. */
    public static final Identifier PEAK = Identifier.fromNamespaceAndPath("genesis_horizon", "meteor_shower_peak");

    private static final String SHOWER_KEY = "shower";

    private MeteorShowers() {}

    public static void register(IEventBus modEventBus) {
        // The third argument is the network codec, so the registry is also synced to clients.
        modEventBus.addListener(DataPackRegistryEvent.NewRegistry.class, event ->
                event.dataPackRegistry(MeteorShower.REGISTRY, MeteorShower.SET_CODEC, MeteorShower.SET_CODEC));
        GenesisSchedule.handle(PEAK, MeteorShowers::onPeak);
        // Scheduling waits for server start so that both the loaded showers and the world time are
        // available.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> scheduleAll(event.getServer()));
    }

    /** All loaded showers from the world's registries. */
    public static Map<Identifier, MeteorShower> all(Level level) {
        return DataSet.loaded(level.registryAccess(), MeteorShower.REGISTRY);
    }

    /**
     * The strongest shower on a given day — peak rate shaped by how close to
     * the peak — or {@code null} when none is active.
     */
    public static @Nullable Active strongest(Level level, GenesisTime time) {
        GenesisCalendar calendar = time.calendar();
        int daysPerYear = calendar.daysPerYear();
        int day = dayOfYear(time);
        Active best = null;
        for (Map.Entry<Identifier, MeteorShower> shower : all(level).entrySet()) {
            float rate = shower.getValue().rateOn(day, daysPerYear);
            // Dormant showers, with a rate of 0, never win. On equal rates, the shower met first
            // in iteration order is kept.
            if (rate > 0.0f && (best == null || rate > best.ratePerMinute())) {
                best = new Active(shower.getKey(), shower.getValue(), rate);
            }
        }
        return best;
    }

    /** An active shower: its id, definition, and current rate. */
    public record Active(Identifier id, MeteorShower shower, float ratePerMinute) {}

    /** The 1-based year-day a {@link GenesisTime} falls on. */
    public static int dayOfYear(GenesisTime time) {
        GenesisCalendar calendar = time.calendar();
        long day = Math.floorDiv(time.totalTicks(), calendar.ticksPerDay());
        // This is 1-based, matching MeteorShower.peakDay.
        return Math.floorMod(day, calendar.daysPerYear()) + 1;
    }

    // --- Scheduling --------------------------------------------------------

    private static void scheduleAll(MinecraftServer server) {
        GenesisTime now = GenesisTimeApi.getTime(server);
        if (now == null) return;
        // Drop events left for showers that are no longer loaded before re-arming.
        GenesisSchedule.cancel(server, PEAK);
        all(server.overworld()).forEach((id, shower) -> schedule(server, now, id, shower));
    }

    private static void schedule(MinecraftServer server, GenesisTime now, Identifier id, MeteorShower shower) {
        CompoundTag data = new CompoundTag();
        // onPeak reads this back under the same key to find and re-arm the shower.
        data.putString(SHOWER_KEY, id.toString());
        GenesisSchedule.schedule(server, nextPeakTick(now, shower), PEAK, data);
    }

    /** The absolute tick of a shower's coming peak — this year, or a year on. */
    private static long nextPeakTick(GenesisTime now, MeteorShower shower) {
        GenesisCalendar calendar = now.calendar();
        long perDay = calendar.ticksPerDay();
        long today = Math.floorDiv(now.totalTicks(), perDay);
        int day = dayOfYear(now);
        // ahead is between 0 and daysPerYear − 1. Today being day 300 with the peak on day 10 of
        // 360 gives 70.
        int ahead = Math.floorMod(shower.peakDay(calendar.daysPerYear()) - day, calendar.daysPerYear());
        long peakDayIndex = today + ahead;
        // Fire half way through the peak day.
        long tick = peakDayIndex * perDay + perDay / 2;
        // If that instant has already passed, wait for next year's peak.
        return tick <= now.totalTicks() ? tick + (long) calendar.daysPerYear() * perDay : tick;
    }

    /** A shower's peak day arrives: re-arm its following year's peak. */
    private static void onPeak(ServerLevel level, CompoundTag data) {
        String id = data.getStringOr(SHOWER_KEY, "");
        GenesisTime now = GenesisTimeApi.getTime(level.getServer());
        // This logs before the checks, so every fired peak is logged, including ones that are not
        // re-armed.
        GenesisHorizon.LOGGER.debug("Meteor shower {} peaks tonight", id);
        if (now == null) return;
        Identifier parsed = Identifier.tryParse(id);
        if (parsed == null) return;
        // The lookup uses the registries of the level the event fired in.
        MeteorShower shower = all(level).get(parsed);
        if (shower != null) {
            schedule(level.getServer(), now, parsed, shower);
        }
        // A shower that is no longer loaded is not re-armed.
    }
}
