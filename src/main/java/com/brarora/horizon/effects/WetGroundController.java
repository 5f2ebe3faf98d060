package com.brarora.horizon.effects;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.perf.GenesisProfiler;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.registry.HorizonRegistries;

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
 * The rain half of Horizon's effects layer: puddles form and dry around
 * every player, dirt under them may turn to mud, and in the cold they become
 * glaze ice instead.
 *
 * <p>Wetting is driven by {@link ServerLevel#getRainLevel} multiplied by
 * {@link GenesisWeather#intensity}.  Below the configured minimum intensity,
 * columns dry instead.</p>
 *
 * <p>Nothing is tracked: random columns near players are sampled each tick.</p>
 */
public final class WetGroundController {

    /** Surfaces at this temperature or colder glaze instead of holding a puddle. */
    private static final float GLAZE_CELSIUS = 1.5F;

    /** Reused scan cursor. */
    private final BlockPos.MutableBlockPos column = new BlockPos.MutableBlockPos();

    /** Whether this surface is cold enough to glaze rather than hold a puddle. */
    public static boolean glazes(final float celsius) {
        // Inclusive: exactly 1.5°C glazes.
        return celsius <= GLAZE_CELSIUS;
    }

    /** Subscribes to the server tick stream. */
    public void register(final IEventBus gameEventBus) {
        gameEventBus.addListener(ServerTickEvent.Post.class, this::onServerTick);
    }

    private static final GenesisProfiler.Timer TIMER =
            GenesisProfiler.timer("puddles", GenesisProfiler.Scope.SERVER);

    /** Send the change to clients without neighbour updates. */
    private static final int PUDDLE_FLAGS = Block.UPDATE_CLIENTS;

    private void onServerTick(final ServerTickEvent.Post event) {
        final long started = GenesisProfiler.start();
        try {
            tickBody(event);
        } finally {
            GenesisProfiler.stop(TIMER, started);
        }
    }

    private void tickBody(final ServerTickEvent.Post event) {
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean() || !HorizonConfig.PUDDLES_ENABLED.getAsBoolean()) {
            return;
        }
        final int attempts = HorizonConfig.PUDDLE_ATTEMPTS_PER_TICK.getAsInt();
        if (attempts <= 0) {
            return;
        }
        final MinecraftServer server = event.getServer();
        final int radius = HorizonConfig.PUDDLE_RADIUS.getAsInt();
        // Radius 6 gives 13, so offsets run from -6 to +6.
        final int diameter = radius * 2 + 1;
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final ServerLevel level = player.level();
            if (!level.dimensionType().hasSkyLight()) {
                continue;
            }
            // Clear weather gives a rain level of 0, so intensity is 0 as well.
            final float intensity = level.getRainLevel(1.0F) * GenesisWeather.intensity(level);
            // With a minimum of 0, clear weather still counts as wetting. The wet roll then has no
            // chance to pass, so nothing dries.
            final boolean wetting = intensity >= (float) HorizonConfig.PUDDLE_MIN_INTENSITY.getAsDouble();
            final RandomSource random = level.getRandom();
            final BlockPos centre = player.blockPosition();
            for (int i = 0; i < attempts; i++) {
                final int x = centre.getX() - radius + random.nextInt(diameter);
                final int z = centre.getZ() - radius + random.nextInt(diameter);
                if (wetting) {
                    // Heavier rain makes each sampled column more likely to wet.
                    if (random.nextFloat() < HorizonConfig.PUDDLE_CHANCE.getAsDouble() * intensity) {
                        // PUDDLE_CHANCE 0.2 at intensity 0.5 wets about 10% of sampled columns.
                        wetColumn(level, random, x, z, intensity);
                    }
                } else if (random.nextFloat() < HorizonConfig.PUDDLE_DRY_CHANCE.getAsDouble()) {
                    dryColumn(level, x, z);
                }
            }
        }
    }

    /**
     * Wet one column under an open sky: place a puddle (or glaze ice when cold) on a sturdy,
     * non-fluid surface in a rainy biome, and sometimes turn dirt beneath it to mud.
     */
    public boolean wetColumn(final ServerLevel level, final RandomSource random, final int x, final int z, final float intensity) {
        if (!level.isLoaded(this.column.set(x, level.getMinY(), z))) {
            return false;
        }
        final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        this.column.set(x, surfaceY, z);
        // The spot above the ground must be empty air open to the sky.
        if (!level.getBlockState(this.column).isAir() || !level.canSeeSky(this.column)) {
            return false;
        }
        final BlockPos ground = this.column.below();
        final BlockState groundState = level.getBlockState(ground);
        // The top face must be sturdy, and water surfaces or other fluid sources are refused.
        if (!groundState.isFaceSturdy(level, ground, Direction.UP) || groundState.getFluidState().isSource()) {
            return false;
        }
        final Holder<Biome> biome = level.getBiome(this.column);
        // Biomes without rain, or cold enough for vanilla snow here, get no puddle.
        if (!biome.value().hasPrecipitation() || biome.value().coldEnoughToSnow(this.column, level.getSeaLevel())) {
            return false;
        }
        // Glaze takes the place of the puddle and never produces mud.
        if (HorizonConfig.GLAZE_ENABLED.getAsBoolean() && glazes(GenesisTemperature.at(level, this.column))) {
            level.setBlock(this.column.immutable(), HorizonRegistries.GLAZE_ICE.get().defaultBlockState(), PUDDLE_FLAGS);
            return true;
        }

        level.setBlock(this.column.immutable(), HorizonRegistries.PUDDLE.get().defaultBlockState(), PUDDLE_FLAGS);
        // Mud needs enough intensity, dirt beneath, and its own roll.
        if (HorizonConfig.MUD_ENABLED.getAsBoolean()
                && intensity >= (float) HorizonConfig.MUD_MIN_INTENSITY.getAsDouble()
                && random.nextFloat() < HorizonConfig.MUD_CHANCE.getAsDouble()
                && (groundState.is(Blocks.DIRT) || groundState.is(Blocks.COARSE_DIRT))) {
            // Unlike the puddle, this write also notifies neighbours.
            level.setBlockAndUpdate(ground.immutable(), Blocks.MUD.defaultBlockState());
        }
        return true;
    }

    /**
     * Dry one column: thawed glaze ice is removed; a puddle either glazes when cold or is
     * removed, turning mud beneath it back to dirt.
     */
    public boolean dryColumn(final ServerLevel level, final int x, final int z) {
        if (!level.isLoaded(this.column.set(x, level.getMinY(), z))) {
            return false;
        }
        final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Looks at the surface spot and the block under it, so a puddle or glaze is found
        // whichever the heightmap reports.
        for (int y = surfaceY; y >= surfaceY - 1; y--) {
            this.column.set(x, y, z);
            if (level.getBlockState(this.column).is(HorizonRegistries.GLAZE_ICE.get())) {
                // Glaze thaws once warm, even with glazing switched off. While cold it stays, and
                // the scan ends.
                if (!glazes(GenesisTemperature.at(level, this.column))) {
                    level.setBlock(this.column.immutable(), Blocks.AIR.defaultBlockState(), PUDDLE_FLAGS);
                    return true;
                }
                return false;
            }
            if (level.getBlockState(this.column).is(HorizonRegistries.PUDDLE.get())) {
                // On a dry, cold tick a puddle freezes into glaze instead of drying.
                if (HorizonConfig.GLAZE_ENABLED.getAsBoolean() && glazes(GenesisTemperature.at(level, this.column))) {
                    level.setBlock(this.column.immutable(), HorizonRegistries.GLAZE_ICE.get().defaultBlockState(), PUDDLE_FLAGS);
                    return true;
                }
                final BlockPos ground = this.column.below();
                // With mud switched off, existing mud is left as mud.
                if (HorizonConfig.MUD_ENABLED.getAsBoolean() && level.getBlockState(ground).is(Blocks.MUD)) {
                    level.setBlockAndUpdate(ground.immutable(), Blocks.DIRT.defaultBlockState());
                }
                level.setBlock(this.column.immutable(), Blocks.AIR.defaultBlockState(), PUDDLE_FLAGS);
                return true;
            }
        }
        return false;
    }
}
