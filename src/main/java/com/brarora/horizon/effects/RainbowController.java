/*
 * Rolls for a rainbow each time precipitation stops, then schedules a raise through
 * GenesisSchedule after a random delay and carries the rolled lifetime in the scheduled data. When
 * the raise fires and it is still dry and daytime, the start and end ticks are stored and pushed
 * to every online player. Players who log in later receive the same window. The two tick fields
 * are the only state, and both are zeroed when the server stops.
 */
package com.brarora.horizon.effects;

import com.brarora.core.event.GenesisSchedule;
import com.brarora.core.time.GenesisDaylight;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeatherEvent;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.RainbowPayload;
import com.brarora.horizon.weather.Rainbow;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class RainbowController {

    /**
     * One identifier ties the handler registered in register to the entries scheduled in
     * onRainStopped.
     */
    private static final Identifier RAISE = Identifier.fromNamespaceAndPath("genesis_horizon", "rainbow");


    /**
     * Delay bounds in ticks at 20 per second, 8 to 40 seconds.
     */
    private static final int SHORTEST_DELAY = 8 * 20;

    private static final int LONGEST_DELAY = 40 * 20;

    private static final String LIFE_KEY = "life";

    private long startTick;
    private long endTick;

    public void register(IEventBus gameEventBus) {
        GenesisSchedule.handle(RAISE, this::onRaise);
        gameEventBus.addListener(GenesisWeatherEvent.PrecipitationStopped.class, this::onRainStopped);
        gameEventBus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // The check endTick > startTick holds only after a raise has set the window, because
            // both fields are zero before that and after a stop. The window is resent even if it
            // has already passed.
            if (event.getEntity() instanceof ServerPlayer player && endTick > startTick) {
                send(player, new RainbowPayload(startTick, endTick));
            }
        });
        gameEventBus.addListener(ServerStoppingEvent.class, event -> {
            startTick = 0;
            endTick = 0;
        });
    }

    
    public long startTick() {
        return startTick;
    }

    
    public long endTick() {
        return endTick;
    }

    private void onRainStopped(GenesisWeatherEvent.PrecipitationStopped event) {
        MinecraftServer server = event.getServer();
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean() || !HorizonConfig.WEATHER_ENABLED.getAsBoolean()) {
            return;
        }
        GenesisTime now = GenesisTimeApi.getTime(server);
        if (now == null) {
            return;
        }
        RandomSource random = server.overworld().getRandom();
        // Example: nextInt(640) gives 0 to 639, so the delay runs from 160 to 799 ticks.
        int delay = SHORTEST_DELAY + random.nextInt(LONGEST_DELAY - SHORTEST_DELAY);
        GenesisTime then = GenesisTime.of(now.calendar(), now.totalTicks() + delay);

        // The chance depends on where the sun will be when the rainbow would appear.
        float altitude = sunAltitude(then);
        float chance = Rainbow.chance(event.getIntensity(), altitude);
        // When the chance is zero or below, the short-circuit skips the draw. Otherwise, with a
        // chance of 0.3, a draw below 0.3 goes on to schedule.
        if (chance <= 0.0F || random.nextFloat() >= chance) {
            return;
        }

        CompoundTag data = new CompoundTag();
        // The lifetime is rolled now and stored, so the raise uses this value rather than rolling
        // again.
        data.putInt(LIFE_KEY, Rainbow.lifetime(random.nextFloat()));
        GenesisSchedule.schedule(server, now.totalTicks() + delay, RAISE, data);
    }

    private void onRaise(ServerLevel level, CompoundTag data) {
        MinecraftServer server = level.getServer();
        GenesisTime now = GenesisTimeApi.getTime(server);
        if (now == null) {
            return;
        }
        // Re-checked at raise time, because rain may have returned or the sun may have set during
        // the delay.
        if (level.isRaining() || !Rainbow.possible(sunAltitude(now))) {
            return;
        }

        startTick = now.totalTicks();
        // Math.max(1, ...) keeps endTick above startTick, which the login check relies on. If the
        // key is missing, the lifetime for 0.5 is used.
        endTick = startTick + Math.max(1, data.getIntOr(LIFE_KEY, Rainbow.lifetime(0.5F)));
        RainbowPayload payload = new RainbowPayload(startTick, endTick);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, payload);
        }
        GenesisHorizon.LOGGER.debug("Rainbow standing from {} to {}", startTick, endTick);
    }


    // Sun elevation in degrees; -1 at night.
    private static float sunAltitude(GenesisTime time) {
        if (GenesisDaylight.isNight(time)) {
            return -1.0F;
        }
        // The sine of the solar fraction times 2π, scaled to 90. A fraction of 0.25 gives 90
        // degrees, and 0 or 0.5 gives 0.
        return (float) (Math.sin(GenesisDaylight.solarFraction(time) * 2.0D * Math.PI) * 90.0D);
    }

    private static void send(ServerPlayer player, RainbowPayload payload) {
        // Only players whose connection has the payload channel are sent the packet.
        if (NetworkRegistry.hasChannel(player.connection, RainbowPayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
