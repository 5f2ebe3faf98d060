package com.brarora.horizon.client.color;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisDrought;
import com.brarora.core.season.Season;
import com.brarora.horizon.client.HorizonClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jspecify.annotations.Nullable;

/**
 * Hooks the block tint sources of leaves, vines and grass and snapshots the season each tick.
 *
 * <h2>Why the snapshot</h2>
 *
 * Tint sources may be queried off the client thread, so everything the tint reads is held in one
 * volatile {@link Snapshot} that is swapped as a whole.
 *
 * <h2>Why the steps</h2>
 *
 * A change of colour means dropping the tint cache and rebuilding the sections around the camera, so the
 * season progress and the drought are quantised into steps and the rebuild only happens when a step, or
 * one of the colour settings, changes.
 *
 * <h2>The fence</h2>
 *
 * Only the blocks wrapped in {@link #registerTints} take the seasonal layer; every other block keeps its
 * vanilla tint.
 */
public final class SeasonalFoliage {

    /**
     * Snapshot of everything the tint reads, swapped as one reference so the reading threads see a
     * consistent season/progress/toggle set.
     */
    private record Snapshot(@Nullable Season season, float progress, boolean foliage, boolean grass,
                            float intensity, float drought) {}

    /**
     * Before the first refresh no season is known and both toggles are off, so every tint returns
     * the vanilla colour.
     */
    private static volatile Snapshot snapshot = new Snapshot(null, 0F, false, false, 0F, 0F);

    /** The drought is folded into the refresh key, and into the snapshot, in 8 steps. */
    private static final int DROUGHT_STEPS = 8;

    /**
     * The last key only counts while initialised is set.
     */
    private int lastKey;
    /**
     * This flag is cleared whenever there is no level. The first tick in the next level then
     * always rebuilds, even if its key matches the old one.
     */
    private boolean initialised;

    /** Registers both the mod-bus tint hook and the game-bus tick. */
    public void register(final IEventBus modEventBus, final IEventBus gameEventBus) {
        // The tint hook is registered on the mod bus, and the per-tick refresh on the game bus.
        modEventBus.addListener(RegisterColorHandlersEvent.BlockTintSources.class, SeasonalFoliage::registerTints);
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> refresh());
    }

    // ------------------------------------------------------------------
    // Seams
    // ------------------------------------------------------------------

    private static void registerTints(final RegisterColorHandlersEvent.BlockTintSources event) {
        final BlockColors colors = event.getBlockColors();

        wrap(event, colors, SeasonalPalette.Kind.BROADLEAF,
                Blocks.OAK_LEAVES, Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES,
                Blocks.DARK_OAK_LEAVES, Blocks.MANGROVE_LEAVES);

        wrap(event, colors, SeasonalPalette.Kind.VINE, Blocks.VINE);

        wrap(event, colors, SeasonalPalette.Kind.BIRCH, Blocks.BIRCH_LEAVES);

        wrap(event, colors, SeasonalPalette.Kind.EVERGREEN, Blocks.SPRUCE_LEAVES);

        wrap(event, colors, SeasonalPalette.Kind.GRASS,
                Blocks.GRASS_BLOCK, Blocks.SHORT_GRASS, Blocks.TALL_GRASS,
                Blocks.FERN, Blocks.LARGE_FERN, Blocks.POTTED_FERN, Blocks.BUSH);
    }

    /**
     * Replaces the tint sources for {@code blocks} with seasonal wrappers around the existing ones. Blocks
     * without tint sources are left alone.
     */
    private static void wrap(final RegisterColorHandlersEvent.BlockTintSources event, final BlockColors colors,
            final SeasonalPalette.Kind kind, final Block... blocks) {
        for (final Block block : blocks) {
            // The default state's sources stand in for the whole block, and the replacement is
            // registered per block.
            final List<BlockTintSource> existing = colors.getTintSources(block.defaultBlockState());
            if (existing == null || existing.isEmpty()) {
                continue;
            }
            final List<BlockTintSource> wrapped = new ArrayList<>(existing.size());
            for (final BlockTintSource source : existing) {
                wrapped.add(new SeasonalTintSource(source, kind));
            }
            // The wrappers keep the order of the sources they replace.
            event.register(List.copyOf(wrapped), block);
        }
    }

    // ------------------------------------------------------------------
    // Refresh
    // ------------------------------------------------------------------

    private void refresh() {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        if (level == null) {
            this.initialised = false;
            return;
        }

        final Season season = ClientGenesisTime.getSeason();
        final boolean foliage = HorizonClientConfig.FOLIAGE_COLORS.getAsBoolean();
        final boolean grass = HorizonClientConfig.GRASS_COLORS.getAsBoolean();
        final float intensity = (float) HorizonClientConfig.FOLIAGE_INTENSITY.getAsDouble();
        // With 4 steps, progress 0.6 gives step 2. The min keeps a progress of exactly 1 in the
        // last step (3) rather than 4.
        final int steps = HorizonClientConfig.FOLIAGE_REFRESH_STEPS.getAsInt();

        // The step, not the raw progress: a smooth value would change the key, and remesh, every tick.
        final int step = season == null ? -1
                : Math.min(steps - 1, (int) (GenesisClimate.seasonProgress() * steps));

        // World dryness quantised the same way, so a small change in dryness does not remesh.
        final int droughtStep = Math.round(GenesisDrought.worldDryness(level) * DROUGHT_STEPS);

        // Intensity counts in twentieths, so a slider change under 0.05 does not remesh. Dryness
        // 0.3 gives drought step round(2.4) = 2.
        final int key = Objects.hash(season, step, foliage, grass, Math.round(intensity * 20F), droughtStep);
        if (this.initialised && key == this.lastKey) {
            return;
        }
        this.lastKey = key;
        this.initialised = true;

        // The tint uses the step's midpoint, so step 2 of 4 renders as 0.625. With no season,
        // progress is 0.
        final float steppedProgress = step < 0 ? 0F : (step + 0.5F) / steps;
        // Drought step 2 becomes 0.25. The snapshot is replaced before the remesh, so rebuilt
        // sections read the new values.
        snapshot = new Snapshot(season, steppedProgress, foliage, grass, intensity, droughtStep / (float) DROUGHT_STEPS);
        remesh(minecraft);
    }

    /**
     * Drops the tint cache, then re-dirties the sections within render distance of the camera; with no
     * camera entity or player, every section is rebuilt.
     */
    private static void remesh(final Minecraft minecraft) {
        final ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }

        // Must precede the dirty calls, or a rebuilt section could bake the old cached colours again.
        level.clearTintCaches();

        // The camera entity is preferred; the player is the fallback.
        final var focus = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        if (focus == null) {
            minecraft.levelRenderer.allChanged();
            return;
        }

        final SectionPos centre = SectionPos.of(focus.blockPosition());
        // One section past the render distance, so the edge of the view is rebuilt too.
        final int distance = minecraft.options.getEffectiveRenderDistance() + 1;
        // Covers the level's full height, from its minimum to its maximum Y.
        minecraft.levelRenderer.setSectionRangeDirty(
                centre.x() - distance, SectionPos.blockToSectionCoord(level.getMinY()), centre.z() - distance,
                centre.x() + distance, SectionPos.blockToSectionCoord(level.getMaxY()), centre.z() + distance);
    }

    /** The season the tint is currently rendering, held steady across a step. {@code null} when none is known. */
    @Nullable
    public static Season steppedSeason() {
        return snapshot.season();
    }

    /**
     * This is the midpoint of the current step, not the raw progress, and 0 when no season is
     * known.
     */
    public static float steppedProgress() {
        return snapshot.progress();
    }

    // ------------------------------------------------------------------
    // The tint
    // ------------------------------------------------------------------

    /**
     * The seasonal tint, as a function of the snapshot so every caller agrees.
     *
     * @param vanilla the colour the source would have produced
     * @param kind which seasonal kind this is
     * @param pos the world position, or {@code null} when there is none
     *
     * @return the seasonal colour, or {@code vanilla} where the season does not govern this block
     */
    static int tint(final int vanilla, final SeasonalPalette.Kind kind, @Nullable final BlockPos pos) {
        return tint(vanilla, kind, pos, null);
    }

    /** As {@link #tint(int, SeasonalPalette.Kind, BlockPos)}, adding the <b>drought</b> where a level is given. */
    static int tint(final int vanilla, final SeasonalPalette.Kind kind, @Nullable final BlockPos pos,
            @Nullable final BlockAndTintGetter level) {
        // The volatile field is read once, so every value below comes from the same snapshot.
        final Snapshot current = snapshot;
        final boolean enabled = kind == SeasonalPalette.Kind.GRASS ? current.grass() : current.foliage();
        if (!enabled || current.season() == null) {
            // Seasonal colours off for this kind, or no season known yet.
            return vanilla;
        }
        // Without a position every block falls in the patch at the origin, so all share one turn
        // phase and autumn colour.
        final int x = pos != null ? pos.getX() : 0;
        final int y = pos != null ? pos.getY() : 0;
        final int z = pos != null ? pos.getZ() : 0;
        final int seasonal = SeasonalPalette.apply(vanilla, kind, x, y, z,
                current.season(), current.progress(), current.intensity());

        // A drought withers on top of what the season did, scaled by the same intensity setting.
        if (current.drought() <= 0.0F || level == null || pos == null) {
            return seasonal;
        }
        // The bite is scaled by intensity, so at intensity 0 the drought leaves the colour
        // untouched.
        return DroughtColours.wither(seasonal, kind,
                DroughtColours.biteAt(level, pos, current.drought()) * current.intensity());
    }

    /** The broadleaf tint for a <b>leaf particle</b> at {@code pos}, without the drought. */
    public static int leafParticleTint(final int vanillaFoliage, final BlockPos pos) {
        // This goes through the overload without a level, so particles never wither.
        return tint(vanillaFoliage, SeasonalPalette.Kind.BROADLEAF, pos);
    }

    // ------------------------------------------------------------------
    // The wrapper
    // ------------------------------------------------------------------

    /**
     * A tint source that delegates to the one it replaces and then applies the seasonal tint to the result.
     */
    private record SeasonalTintSource(BlockTintSource delegate, SeasonalPalette.Kind kind) implements BlockTintSource {

        @Override
        public int color(final BlockState state) {
            // There is no position or level here, so the colour gets no patch variation and no
            // drought.
            return tint(this.delegate.color(state), this.kind, null);
        }

        @Override
        public int colorInWorld(final BlockState state, final BlockAndTintGetter level, final BlockPos pos) {
            return tint(this.delegate.colorInWorld(state, level, pos), this.kind, pos, level);
        }

        @Override
        public int colorAsTerrainParticle(final BlockState state, final BlockAndTintGetter level, final BlockPos pos) {
            return tint(this.delegate.colorAsTerrainParticle(state, level, pos), this.kind, pos, level);
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            // The wrapper reads nothing from the state itself, so the wrapped source's properties
            // are reported unchanged.
            return this.delegate.relevantProperties();
        }
    }
}
