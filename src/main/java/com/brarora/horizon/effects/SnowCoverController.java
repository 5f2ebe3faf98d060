package com.brarora.horizon.effects;

import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.environment.WeatherShelter;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.season.Season;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.block.IcicleBlock;
import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The snow/ice half of Horizon's effects layer.  Every server tick, random
 * columns around each player are sampled: at or below 0°C snow layers grow
 * while it rains and icicles may start; above it snow and surface ice thaw.
 *
 * <p>Drifts are height-capped against the surrounding relief
 * ({@link SnowPlacement#driftCap}), and winter depth builds up over the
 * season ({@link #maxLayersFor}).</p>
 */
public final class SnowCoverController {

    /**
     * Winter progress at which the full {@link HorizonConfig#SNOW_MAX_LAYERS} depth is reached; earlier
     * in winter the cap eases up toward it.
     */
    private static final float FULL_DEPTH_AT_WINTER_PROGRESS = 0.7F;
    /**
     * Celsius degrees above 0 at which thawing reaches full speed.  The thaw
     * roll scales with local warmth, so a column just above freezing thaws
     * slowly and a warm one at the full rate.
     */
    private static final float FULL_THAW_DEGREES = 10.0F;

    /**
     * Lowest thaw speed (0–1), used just above freezing.
     */
    private static final float MIN_THAW_SHARE = 0.15F;

    /** Cursor for the sampled column's surface. */
    private final BlockPos.MutableBlockPos surface = new BlockPos.MutableBlockPos();
    /** Separate scratch cursor for the snow and ice scans. */
    private final BlockPos.MutableBlockPos found = new BlockPos.MutableBlockPos();

    /** Subscribes to the server tick stream. */
    public void register(final IEventBus gameEventBus) {
        gameEventBus.addListener(ServerTickEvent.Post.class, this::onServerTick);
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("snow", GenesisProfiler.Scope.SERVER);

    /**
     * Highest WeatherShelter score at which an icicle may still start. Spots scoring above it are
     * skipped.
     */
    private static final float MAX_ICICLE_ENCLOSURE = 0.6F;

    private void onServerTick(final ServerTickEvent.Post event) {
        // Stopped in finally so the timer is recorded even when the body returns early or throws.
        final long started = GenesisProfiler.start();
        try {
            tickBody(event);
        } finally {
            GenesisProfiler.stop(TIMER, started);
        }
    }

    private void tickBody(final ServerTickEvent.Post event) {
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean() || !HorizonConfig.SNOW_ENABLED.getAsBoolean()) {
            return;
        }
        final MinecraftServer server = event.getServer();
        final Season season = GenesisTimeApi.getSeason(server);
        final int attempts = HorizonConfig.SNOW_ATTEMPTS_PER_TICK.getAsInt();
        if (season == null || attempts <= 0) {
            return;
        }
        // Worked out once per tick and shared by every player.
        final int maxLayers = maxLayersFor(season, GenesisClimate.seasonProgress());
        final int radius = HorizonConfig.SNOW_RADIUS.getAsInt();
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final ServerLevel level = player.level();
            if (!level.dimensionType().hasSkyLight()) {
                // No sky, no weather.
                continue;
            }
            final BlockPos centre = player.blockPosition();
            final RandomSource random = level.getRandom();
            final boolean raining = level.isRaining();
            // Radius 8 gives 17, so offsets run from -8 to +8 inclusive. Radius 0 samples only the
            // player's own column.
            final int diameter = radius * 2 + 1;
            for (int i = 0; i < attempts; i++) {
                final int x = centre.getX() - radius + random.nextInt(diameter);
                final int z = centre.getZ() - radius + random.nextInt(diameter);
                sampleColumn(level, random, x, z, raining, maxLayers);
            }
        }
    }

    /**
     * One random column near a player: growth at or below freezing,
     * thaw above it.
     */
    private void sampleColumn(final ServerLevel level, final RandomSource random,
            final int x, final int z, final boolean raining, final int maxLayers) {
        // Skips columns in unloaded chunks before the heightmap or biome is read.
        if (!level.isLoaded(this.surface.set(x, level.getMinY(), z))) {
            return;
        }
        final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        this.surface.set(x, surfaceY, z);
        final Holder<Biome> biome = level.getBiome(this.surface);
        if (!biome.value().hasPrecipitation()) {
            return; // deserts and their kin don't do snow
        }
        final float celsius = GenesisTemperature.at(level, this.surface);
        // Exactly 0°C counts as freezing.
        if (celsius <= 0.0F) {
            if (raining) {
                // Snow only accumulates while it is actually falling.
                accumulate(level, random, x, z, surfaceY, SnowPlacement.driftCap(level, x, z, maxLayers));
            }
            // Icicles may start whether or not it is raining. Snow growth above needs rain.
            growIcicle(level, random, x, z, surfaceY);
        } else {
            thaw(level, random, x, z, surfaceY, thawSpeed(celsius));
        }
    }

    /**
     * Thaw speed for a column {@code celsius} degrees above freezing: {@link #MIN_THAW_SHARE}
     * at the line, full at {@link #FULL_THAW_DEGREES}.
     */
    private static float thawSpeed(final float celsius) {
        // At 0.5°C this gives 0.15 + 0.85 × 0.05 ≈ 0.19. At 5°C it gives 0.575. At 10°C or more it
        // gives 1. Callers pass only values above 0, so the result lies in (0.15, 1].
        final float above = celsius - 0.0F;
        return MIN_THAW_SHARE + (1.0F - MIN_THAW_SHARE) * Math.min(1.0F, above / FULL_THAW_DEGREES);
    }

    /**
     * Tries to start an icicle in the air two blocks below the column's surface,
     * unless that spot is too enclosed.  Geometry rules live in
     * {@link IcicleBlock#start}.
     */
    private void growIcicle(final ServerLevel level, final RandomSource random,
            final int x, final int z, final int surfaceY) {
        if (!HorizonConfig.ICICLES.getAsBoolean()) {
            return;
        }
        // A fixed copy, so the position handed to IcicleBlock.start does not move when the shared
        // found cursor is reused.
        final BlockPos under = this.found.set(x, surfaceY - 2, z).immutable();
        if (!level.getBlockState(under).isAir()
                || WeatherShelter.against(level, under, WeatherShelter.Arrival.AROUND, 0.0, 0.0)
                        > MAX_ICICLE_ENCLOSURE) {
            return;
        }
        IcicleBlock.start(level, under, random);
    }

    /**
     * Grow snow on one column: an existing surface layer first, then, with a
     * separate roll, the ground below a leaf canopy.
     */
    public void accumulate(final ServerLevel level, final RandomSource random, final int x, final int z,
            final int surfaceY, final int maxLayers) {
        // 1. Open ground: thicken an existing surface layer.
        if (random.nextFloat() < HorizonConfig.SNOW_LAYER_CHANCE.getAsDouble()
                && SnowPlacement.findSurfaceSnow(level, x, z, surfaceY, this.found)) {
            // This path only thickens an existing layer and never creates open-ground snow. Its
            // cap comes from driftCap, so raised columns stay shallower.
            SnowPlacement.grow(level, this.found, maxLayers);
        }

        // 2. Under trees: place new snow below the canopy, or thicken what is
        //    already there, one layer below the open-ground cap.
        if (HorizonConfig.SNOW_UNDER_TREES.getAsBoolean()
                && random.nextFloat() < HorizonConfig.SNOW_UNDER_TREES_CHANCE.getAsDouble()
                && SnowPlacement.findGroundBelowCanopy(level, x, z, surfaceY, this.found)) {
            // found is the air spot on the ground under the canopy. A fresh layer goes there when
            // the biome would snow on it. Otherwise, snow already lying on the block below grows.
            // With maxLayers 5 that snow stops at 4; with maxLayers 1 or 2 it stops at 1.
            if (level.getBiome(this.found).value().shouldSnow(level, this.found)) {
                SnowPlacement.placeSnow(level, this.found, Block.UPDATE_ALL);
            } else if (SnowPlacement.isSnowLayer(level.getBlockState(this.found.below()))) {
                SnowPlacement.grow(level, this.found.below(), Math.max(1, maxLayers - 1));
            }
        }
    }

    /**
     * One thaw roll at full speed.
     */
    public void thaw(final ServerLevel level, final RandomSource random, final int x, final int z, final int surfaceY) {
        thaw(level, random, x, z, surfaceY, 1.0F);
    }

    /**
     * One thaw roll, its chance scaled by {@code speed}: shave a layer off the
     * surface snow or, if there is none, melt surface ice that belongs to a
     * frozen body of water.  Snow below a canopy thaws in the same roll.
     */
    public void thaw(final ServerLevel level, final RandomSource random,
                     final int x, final int z, final int surfaceY, final float speed) {
        // THAW_CHANCE 0.1 at speed 0.575 thaws about 5.75% of sampled columns.
        if (random.nextFloat() >= HorizonConfig.THAW_CHANCE.getAsDouble() * speed) {
            return;
        }
        // Surface snow is shaved first. Ice under it is not melted in the same roll.
        if (SnowPlacement.findSurfaceSnow(level, x, z, surfaceY, this.found)) {
            SnowPlacement.shrink(level, this.found);
        } else {
            // Only ice that is part of a frozen surface turns back to water.
            final BlockPos top = this.found.set(x, surfaceY - 1, z);
            // Only plain ice at the column's top block is checked. Packed and blue ice are never
            // melted here.
            if (level.getBlockState(top).getBlock() == Blocks.ICE
                    && partOfAFrozenSurface(level, top)) {
                level.setBlockAndUpdate(top.immutable(), Blocks.WATER.defaultBlockState());
            }
        }
        // Canopy snow thaws in the same roll whether or not surface snow was found.
        if (SnowPlacement.findGroundBelowCanopy(level, x, z, surfaceY, this.found)
                && SnowPlacement.isSnowLayer(level.getBlockState(this.found.below()))) {
            SnowPlacement.shrink(level, this.found.below());
        }
    }

    /**
     * Whether an ice block has a water source underneath it, or ice or a water
     * source beside it.
     */
    private static boolean partOfAFrozenSurface(final ServerLevel level, final BlockPos ice) {
        // A lone ice block on dry land, with no water source under it and no ice or water source
        // beside it, stays frozen.
        if (level.getBlockState(ice.below()).getFluidState().isSource()) {
            return true;
        }
        // A cursor of its own: in thaw, ice is the shared found cursor, so moving it here would
        // shift the position being checked.
        final BlockPos.MutableBlockPos beside = new BlockPos.MutableBlockPos();
        for (final Direction direction : Direction.Plane.HORIZONTAL) {
            beside.setWithOffset(ice, direction);
            final BlockState state = level.getBlockState(beside);
            if (state.getBlock() == Blocks.ICE || state.getFluidState().isSource()) {
                return true;
            }
        }
        return false;
    }

    /**
     * How deep a stack may build: one layer outside winter; in winter the cap
     * eases from one layer up to the configured maximum, reached at
     * {@link #FULL_DEPTH_AT_WINTER_PROGRESS}.
     *
     * @param seasonProgress this moment's {@link GenesisClimate#seasonProgress()}
     */
    private static int maxLayersFor(final Season season, final float seasonProgress) {
        final int configured = HorizonConfig.SNOW_MAX_LAYERS.getAsInt();
        // Outside winter, or with the configured max at 1 or less, stacks stay a single layer.
        if (season != Season.WINTER || configured <= 1) {
            return 1;
        }
        // Winter progress scaled so the full depth is reached at 0.7 and held after that.
        final float t = Math.min(1.0F, seasonProgress / FULL_DEPTH_AT_WINTER_PROGRESS);
        // Smoothstep: slow at the start of winter, fastest in the middle, flat near full depth.
        final float eased = t * t * (3.0F - 2.0F * t);
        // With a max of 8 and progress 0.35: t = 0.5, eased = 0.5, and 1 + round(3.5) = 5 layers.
        // Progress 0 gives 1 layer.
        return 1 + Math.round(eased * (configured - 1));
    }
}
