/*
 * Runs one server-wide sandstorm. On each day change and season change it may start a storm, using
 * a per-season chance and a configured length in minutes, then counts it down every server tick
 * and stops it at zero. Strength and approach come from StormCurve over elapsed and total ticks.
 * They are quantised and sent to clients that have the channel on start, stop and login, and
 * whenever the quantised values change, at most once every 20 ticks. Random columns around each
 * player in a sky-lit level gain sand layers in dry biomes during a storm and erode otherwise. The
 * countdown lives in overworld saved data, loaded at server start and written on start, stop and
 * server stop.
 */
package com.brarora.horizon.effects;

import com.brarora.core.event.GenesisSeasonEvent;
import com.brarora.core.event.GenesisTimeEvent;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.network.SandstormPayload;
import com.brarora.horizon.weather.StormCurve;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class SandstormController {
    
    private static final int TICKS_PER_MINUTE = 20 * 60;

    // Persists the running storm across server restarts.
    public static final class Data extends SavedData {
        /**
         * Every field is optional with a default, so missing data loads as an inactive storm with
         * zero ticks.
         */
        private static final Codec<Data> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.BOOL.optionalFieldOf("active", false).forGetter(data -> data.active),
                        Codec.INT.optionalFieldOf("remaining_ticks", 0).forGetter(data -> data.remainingTicks),
                        Codec.INT.optionalFieldOf("total_ticks", 0).forGetter(data -> data.totalTicks))
                        .apply(instance, (active, remainingTicks, totalTicks) ->
                                new Data(active, remainingTicks, totalTicks)));

        /**
         * Data::new supplies an empty record when the overworld has none saved yet.
         */
        static final SavedDataType<Data> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("genesis_horizon", "sandstorm"),
                Data::new,
                CODEC);

        boolean active;
        int remainingTicks;
        int totalTicks;

        private Data() {
            this(false, 0, 0);
        }

        /**
         * Clamps remaining ticks to zero or more, and total ticks to at least the remaining ticks,
         * so elapsed time (total minus remaining) is never negative. Example: (-5, 100) becomes
         * (0, 100), and (300, 200) becomes (300, 300).
         */
        private Data(boolean active, int remainingTicks, int totalTicks) {
            this.active = active;
            this.remainingTicks = Math.max(0, remainingTicks);
            this.totalTicks = Math.max(this.remainingTicks, totalTicks);
        }
    }

    private boolean active;

    private int remainingTicks;

    private int totalTicks;

    /**
     * Quantised values from the last broadcast, compared by curveMoved. Both are -1 before any
     * broadcast.
     */
    private int sentStrength = -1;

    private int sentApproach = -1;

    /**
     * Reset by broadcast. It is incremented only on active ticks that do not end the storm.
     */
    private int ticksSinceSent;

    private static final int MIN_SEND_INTERVAL = 20;

    /**
     * A single reused position shared by every driftColumn call, so those calls must not
     * interleave. A copy is taken before it is handed to setBlockAndUpdate.
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    public void register(IEventBus gameEventBus) {
        gameEventBus.addListener(GenesisTimeEvent.DayChanged.class, event -> roll(event.getServer()));
        gameEventBus.addListener(GenesisSeasonEvent.Changed.class, event -> roll(event.getServer()));
        gameEventBus.addListener(ServerTickEvent.Post.class, this::onServerTick);
        gameEventBus.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::onPlayerLoggedIn);
        gameEventBus.addListener(ServerStartedEvent.class, event -> load(event.getServer()));
        // Saves before clearing, so a running storm is restored by load on the next start.
        // totalTicks is left as it is, because the getters ignore it while inactive.
        gameEventBus.addListener(ServerStoppingEvent.class, event -> {
            save(event.getServer());

            active = false;
            remainingTicks = 0;
        });
    }

    public boolean isActive() {
        return active;
    }

    
    /**
     * Elapsed ticks are total minus remaining. Example: total 6000 with 1500 left gives 4500
     * elapsed.
     */
    public float getStrength() {
        return active ? StormCurve.intensity(totalTicks - remainingTicks, totalTicks) : 0.0F;
    }

    
    public float getApproach() {
        return active ? StormCurve.approach(totalTicks - remainingTicks, totalTicks) : 0.0F;
    }

    
    public int getRemainingTicks() {
        return active ? remainingTicks : 0;
    }

    
    /**
     * Calling this while a storm runs restarts the countdown with the new length rather than
     * extending it. A duration of zero or less becomes one tick.
     */
    public void start(MinecraftServer target, int durationTicks) {
        remainingTicks = Math.max(1, durationTicks);
        totalTicks = remainingTicks;

        if (!active) {
            active = true;
            GenesisHorizon.LOGGER.debug("Sandstorm building, {} ticks in all", totalTicks);
        }

        broadcast(target);
        save(target);
    }

    
    /**
     * Broadcasts and saves even when already inactive, so clients are always sent zero strength.
     */
    public void stop(MinecraftServer target) {
        remainingTicks = 0;
        totalTicks = 0;

        if (active) {
            active = false;
            GenesisHorizon.LOGGER.debug("Sandstorm ended");
        }

        broadcast(target);
        save(target);
    }

    private void load(MinecraftServer target) {
        Data data = target.overworld().getDataStorage().computeIfAbsent(Data.TYPE);
        // A saved storm with no ticks left loads as inactive, with both counters at zero.
        active = data.active && data.remainingTicks > 0;
        remainingTicks = active ? data.remainingTicks : 0;
        totalTicks = active ? Math.max(remainingTicks, data.totalTicks) : 0;
        if (active) {
            GenesisHorizon.LOGGER.debug("Sandstorm restored with {} ticks left", remainingTicks);
        }
    }

    private void save(MinecraftServer target) {
        Data data = target.overworld().getDataStorage().computeIfAbsent(Data.TYPE);
        // setDirty is called only when something changed, so unchanged data is not marked for
        // writing.
        if (data.active != active || data.remainingTicks != remainingTicks || data.totalTicks != totalTicks) {
            data.active = active;
            data.remainingTicks = remainingTicks;
            data.totalTicks = totalTicks;
            data.setDirty();
        }
    }

    /**
     * With the effect disabled, every day or season change stops a running storm. A storm already
     * running is never replaced by a new roll.
     */
    private void roll(MinecraftServer target) {
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean() || !HorizonConfig.SANDSTORM_ENABLED.getAsBoolean()) {
            stop(target);
            return;
        }
        Season season = GenesisTimeApi.getSeason(target);
        if (active || season == null) {
            return;
        }
        RandomSource random = target.overworld().getRandom();
        // Example: a season chance of 0.25 starts a storm when the draw is below 0.25.
        if (random.nextDouble() >= HorizonConfig.sandstormChanceFor(season)) {
            return;
        }
        int min = HorizonConfig.SANDSTORM_MIN_MINUTES.getAsInt();
        // max is raised to min so the nextInt bound stays at least 1. Example: min 3 and max 6
        // give nextInt(4), which means 3 to 6 minutes, or 3600 to 7200 ticks.
        int max = Math.max(min, HorizonConfig.SANDSTORM_MAX_MINUTES.getAsInt());
        start(target, (min + random.nextInt(max - min + 1)) * TICKS_PER_MINUTE);
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("sandstorm", GenesisProfiler.Scope.SERVER);

    private void onServerTick(ServerTickEvent.Post event) {
        long started = GenesisProfiler.start();
        try {
            tickBody(event);
        } finally {
            GenesisProfiler.stop(TIMER, started);
        }
    }

    private void tickBody(ServerTickEvent.Post event) {
        MinecraftServer current = event.getServer();
        // The decrement comes before the test, so a one-tick storm stops on its first tick. Once
        // the interval is reached, the counter keeps rising until curveMoved reports a change.
        if (active && --remainingTicks <= 0) {
            stop(current);
        } else if (active && ++ticksSinceSent >= MIN_SEND_INTERVAL && curveMoved()) {
            // Resend at most once per interval, and only when the quantised curve changed.
            broadcast(current);
        }
        // Sampling continues without a storm so that residue can erode. It uses the snow attempt
        // and radius settings.
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean() || !HorizonConfig.SAND_RESIDUE.getAsBoolean()) {
            return;
        }
        int attempts = HorizonConfig.SNOW_ATTEMPTS_PER_TICK.getAsInt();
        int radius = HorizonConfig.SNOW_RADIUS.getAsInt();
        // Example: radius 8 gives diameter 17, so x and z range from centre minus 8 to centre plus
        // 8.
        int diameter = radius * 2 + 1;
        for (ServerPlayer player : current.getPlayerList().getPlayers()) {
            ServerLevel level = player.level();
            if (!level.dimensionType().hasSkyLight()) {
                continue;
            }
            BlockPos centre = player.blockPosition();
            RandomSource random = level.getRandom();
            for (int i = 0; i < attempts; i++) {
                int x = centre.getX() - radius + random.nextInt(diameter);
                int z = centre.getZ() - radius + random.nextInt(diameter);
                // Strength is global, so every player and level uses the same value.
                driftColumn(level, random, x, z, getStrength());
            }
        }
    }

    
    /**
     * Compares quantised values, so small drifts in the curve do not trigger a resend.
     */
    private boolean curveMoved() {
        return SandstormPayload.quantise(getStrength()) != sentStrength
                || SandstormPayload.quantise(getApproach()) != sentApproach;
    }

    
    /**
     * Maps true to full strength and false to zero, which only erodes.
     */
    public void driftColumn(ServerLevel level, RandomSource random, int x, int z, boolean storming) {
        driftColumn(level, random, x, z, storming ? 1.0F : 0.0F);
    }

    // Piles sand on the surface of a dry column while a storm blows, and wears it away otherwise.
    public void driftColumn(ServerLevel level, RandomSource random, int x, int z, float strength) {
        // Checks that the column is loaded before the heightmap is read, so sampling never reaches
        // into unloaded chunks.
        if (!level.isLoaded(cursor.set(x, level.getMinY(), z))) {
            return;
        }
        // The cursor moves to the heightmap's surface Y, where the biome is sampled and residue is
        // grown, placed or eroded.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        cursor.set(x, surfaceY, z);
        Holder<Biome> biome = level.getBiome(cursor);
        if (!DryBiomes.hasSandstorms(biome)) {
            return;
        }
        BlockState atSurface = level.getBlockState(cursor);
        // Above the storm threshold, 0.02, sand is added with chance residue-chance times strength;
        // at or below it, existing residue only erodes.
        if (strength > StormCurve.THRESHOLD) {
            // Example: a residue chance of 0.5 at strength 0.4 adds sand when the draw is below
            // 0.2.
            if (random.nextFloat() >= HorizonConfig.SAND_RESIDUE_CHANCE.getAsDouble() * strength) {
                return;
            }
            // Existing residue grows toward depthFor. Air gets a fresh layer only if that layer
            // can survive there. Any other block is left alone.
            if (DryBiomes.isResidue(atSurface)) {

                SnowPlacement.grow(level, cursor, depthFor(strength));
            } else if (atSurface.isAir()) {
                BlockState drift = DryBiomes.residueFor(biome);
                if (drift.canSurvive(level, cursor)) {
                    level.setBlockAndUpdate(cursor.immutable(), drift);
                }
            }
            return;
        }

        // At or below the threshold, only residue is touched, and each sampled layer erodes with
        // the configured erosion chance.
        if (!DryBiomes.isResidue(atSurface)) {
            return;
        }
        if (random.nextFloat() < HorizonConfig.SAND_EROSION_CHANCE.getAsDouble()) {
            SnowPlacement.shrink(level, cursor);
        }
    }

    
    /**
     * Example: a maximum of 8 at strength 0.4 rounds 3.2 to 3. Strength 0 still gives 1.
     */
    private static int depthFor(float strength) {
        int max = HorizonConfig.SAND_RESIDUE_MAX_LAYERS.getAsInt();
        return Math.max(1, Math.round(max * Mth.clamp(strength, 0.0F, 1.0F)));
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends the current state, which is zero strength and zero approach when no storm is
            // active.
            sendTo(player, payload());
        }
    }

    private void broadcast(MinecraftServer target) {
        SandstormPayload payload = payload();
        // Records what was sent, so curveMoved compares against the client's view.
        sentStrength = payload.strength();
        sentApproach = payload.approach();
        ticksSinceSent = 0;
        for (ServerPlayer player : target.getPlayerList().getPlayers()) {
            sendTo(player, payload);
        }
    }

    private SandstormPayload payload() {
        return new SandstormPayload(
                SandstormPayload.quantise(getStrength()),
                SandstormPayload.quantise(getApproach()));
    }

    private static void sendTo(ServerPlayer player, SandstormPayload payload) {
        if (NetworkRegistry.hasChannel(player.connection, SandstormPayload.TYPE.id())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
