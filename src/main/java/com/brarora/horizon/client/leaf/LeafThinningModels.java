/*
 * Swaps the textures of leaf block models for dithered, thinned variants as the season advances.
 * When baking finishes, onModifyBakingResult probes each leaf state's model once and wraps those
 * with a thinnable part in a ThinningModel; all wrappers share one ThinningCache built on the
 * event's texture getter. On each collectParts call the wrapper takes a level from currentLevel,
 * which combines config, stepped season and phenology. It then replaces each part the delegate
 * emitted with the cached thinned part for that level. The cache builds all levels of a part on
 * first request and remembers which thinned sprite ids resolved to the missing texture.
 */
package com.brarora.horizon.client.leaf;

import com.brarora.core.season.Season;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.color.SeasonalFoliage;
import com.brarora.horizon.client.model.QuadRetexture;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

import org.jspecify.annotations.Nullable;

/**
 * Wraps leaf block models so their parts are drawn with thinned textures at the level the season
 * calls for.
 */
public final class LeafThinningModels {

    private LeafThinningModels() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModelEvent.ModifyBakingResult.class, LeafThinningModels::onModifyBakingResult);
    }

    /**
     * Entries of the baked map are replaced in place. The probe list and random are shared across
     * all states and reset before each probe.
     */
    private static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        ThinningCache cache = new ThinningCache(event.getTextureGetter());
        Map<BlockState, BlockStateModel> models = event.getBakingResult().blockStateModels();
        RandomSource probeRandom = RandomSource.create(0);
        List<BlockStateModelPart> probe = new ArrayList<>();

        int wrapped = 0;
        for (Map.Entry<BlockState, BlockStateModel> entry : models.entrySet()) {
            BlockState state = entry.getKey();
            // Skips non-leaf states and any block whose registry path begins with potted_.
            if (!state.is(BlockTags.LEAVES)
                    // Potted leaves are left alone.
                    || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().startsWith("potted_")) {
                continue;
            }
            // Probe the model's parts with a fixed seed; wrap it only if some part has a thinning.
            probe.clear();
            // Reseeding to 42 before each probe gives every model the same random stream. Only the
            // parts chosen under that seed are checked, so a model is left unwrapped if those
            // parts have no thinning.
            probeRandom.setSeed(42);
            collectWithoutLevel(entry.getValue(), probeRandom, probe);
            // hasThinning goes through the cache, so the probed parts' thinned levels are built
            // here during baking rather than on first draw.
            if (probe.stream().anyMatch(cache::hasThinning)) {
                entry.setValue(new ThinningModel(entry.getValue(), cache));
                wrapped++;
            }
        }
        GenesisHorizon.LOGGER.info("Leaf thinning prepared for {} block states", wrapped);
    }

    /** Collects the model's parts without a level, for probing. */
    private static void collectWithoutLevel(BlockStateModel model, RandomSource random, List<BlockStateModelPart> parts) {
        // Uses the level-free collectParts overload, so no world or position is needed while
        // baking.
        model.collectParts(random, parts);
    }

    /** The thinning level to draw right now; {@code 0} draws the untouched model. */
    private static int currentLevel() {
        // Zero is also returned when the stepped season is unknown.
        if (!HorizonClientConfig.LEAF_THINNING.getAsBoolean()) {
            return 0;
        }
        Season season = SeasonalFoliage.steppedSeason();
        if (season == null) {
            return 0;
        }
        float density = Phenology.density(season, SeasonalFoliage.steppedProgress());
        // Scale the distance from full density by the intensity setting.
        float strength = (float) HorizonClientConfig.FOLIAGE_INTENSITY.getAsDouble();
        // Only the distance below full density is scaled. Example: density 0.6 with intensity 0.5
        // gives 1 - 0.4 * 0.5 = 0.8. levelFor(0.8) is below the 0.92 cutoff, and the first level
        // whose density reaches it is 4 (0.84), so level 4 is drawn. Intensity 0 gives 1.0, which
        // is level 0.
        return LeafThinning.levelFor(1.0F - (1.0F - density) * strength);
    }

    /** Needle-leaf and azalea textures, judged by file name, are never thinned. */
    private static boolean isEvergreen(Identifier texture) {
        // Only the name after the last slash is matched, by substring, so any name containing one
        // of these words is excluded.
        String path = texture.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains("spruce") || name.contains("pine") || name.contains("fir") || name.contains("cedar")
                || name.contains("azalea");
    }

    /** Draws the delegate's parts, swapped for thinned ones at the current level. */
    private static final class ThinningModel extends DelegateBlockStateModel {

        private final ThinningCache cache;

        ThinningModel(BlockStateModel delegate, ThinningCache cache) {
            super(delegate);
            this.cache = cache;
        }

        @Override
        public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                                 List<BlockStateModelPart> parts) {
            // The level is read on every call rather than stored, so it follows current config and
            // season.
            int thinning = currentLevel();
            if (thinning <= 0) {
                delegate.collectParts(level, pos, state, random, parts);
                return;
            }
            // Replace the parts the delegate just added with their thinned versions.
            int start = parts.size();
            delegate.collectParts(level, pos, state, random, parts);
            for (int i = start; i < parts.size(); i++) {
                // thinning is 1 to LEVELS here, because levelFor never exceeds LEVELS and 0
                // returned above.
                BlockStateModelPart thinned = cache.thinnedFor(parts.get(i), thinning);
                if (thinned != null) {
                    parts.set(i, thinned);
                }
            }
        }
    }

    /** Caches the thinned versions of each baked part, keyed by part identity. */
    private static final class ThinningCache {

        private static final BlockStateModelPart[] NONE = new BlockStateModelPart[0];
        private static final Direction[] SIDES = Direction.values();

        private final Function<Identifier, TextureAtlasSprite> sprites;
        /**
         * Keyed by identity through PartKey, so distinct but equal parts are built separately. A
         * part with nothing to thin maps to the shared NONE array, so it is built only once and
         * hasThinning can compare by reference.
         */
        private final Map<PartKey, BlockStateModelPart[]> byPart = new ConcurrentHashMap<>();
        /**
         * Only false entries short-circuit a lookup; an id known to exist still goes through the
         * sprite getter each time.
         */
        private final Map<Identifier, Boolean> spriteExists = new ConcurrentHashMap<>();

        ThinningCache(Function<Identifier, TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        boolean hasThinning(BlockStateModelPart part) {
            return thinningsFor(part) != NONE;
        }

        @Nullable
        BlockStateModelPart thinnedFor(BlockStateModelPart part, int level) {
            BlockStateModelPart[] levels = thinningsFor(part);
            // level must be 1 to LEVELS. A null result can also come from a single empty slot,
            // because an array can hold nulls for levels where nothing changed.
            return levels == NONE ? null : levels[level - 1];
        }

        private BlockStateModelPart[] thinningsFor(BlockStateModelPart part) {
            // Each part is built once, on first request. build writes only to spriteExists, never
            // to byPart, inside the mapping function.
            return byPart.computeIfAbsent(new PartKey(part), key -> build(key.part()));
        }

        private BlockStateModelPart[] build(BlockStateModelPart part) {
            BlockStateModelPart[] levels = new BlockStateModelPart[LeafThinning.LEVELS];
            boolean any = false;
            for (int level = 1; level <= LeafThinning.LEVELS; level++) {
                ThinnedPart thinned = ThinnedPart.of(part, this, level);
                levels[level - 1] = thinned;
                any |= thinned != null;
            }
            // Only when every level is null does the part map to NONE.
            return any ? levels : NONE;
        }

        /** The thinned sprite for {@code base} at {@code level}, or {@code null} when there is none. */
        @Nullable
        TextureAtlasSprite thinnedSprite(TextureAtlasSprite base, int level) {
            Identifier name = base.contents().name();
            // Evergreen textures and ids the sprite source does not generate return before the
            // texture getter is called.
            if (LeafThinningModels.isEvergreen(name)) {
                return null;
            }
            Identifier id = LeafThinningSpriteSource.thinnedSpriteId(name, level);
            if (!LeafThinningSpriteSource.isGenerated(id)) {
                return null;
            }
            // Sprites already found missing are not looked up again.
            if (Boolean.FALSE.equals(spriteExists.get(id))) {
                return null;
            }
            TextureAtlasSprite sprite = sprites.apply(id);
            // A null sprite and the missing-texture sprite both count as absent.
            boolean exists = sprite != null && !sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation());
            spriteExists.put(id, exists);
            return exists ? sprite : null;
        }
    }

    /** Identity key for a baked part. */
    private record PartKey(BlockStateModelPart part) {

        @Override
        public boolean equals(Object other) {
            // Equality is by reference, matching the identity hash below, so lookups find only the
            // exact part object that was stored.
            return other instanceof PartKey key && key.part == part;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(part);
        }
    }

    /**
     * A part whose geometry is untouched but whose sprites are swapped for thinned ones. Only built
     * when at least one quad actually changed, so the cache never holds a pristine part in a
     * thinned slot.
     */
    private record ThinnedPart(BlockStateModelPart base, List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> sided)
            implements BlockStateModelPart {

        @Nullable
        static ThinnedPart of(BlockStateModelPart base, ThinningCache cache, int level) {
            // The unculled quads (null side) and each of the six faces are remapped separately.
            // Every face is stored, even when unchanged.
            List<BakedQuad> unculled = remap(base.getQuads(null), cache, level);
            Map<Direction, List<BakedQuad>> sided = new EnumMap<>(Direction.class);
            // changed compares by reference and position. remap keeps the original quad object
            // when there is no thinned sprite and preserves order and size, so any different
            // object means a retextured quad.
            boolean any = changed(base.getQuads(null), unculled);
            for (Direction side : ThinningCache.SIDES) {
                List<BakedQuad> quads = remap(base.getQuads(side), cache, level);
                sided.put(side, quads);
                any |= changed(base.getQuads(side), quads);
            }
            return any ? new ThinnedPart(base, unculled, sided) : null;
        }

        private static boolean changed(List<BakedQuad> before, List<BakedQuad> after) {
            for (int i = 0; i < before.size(); i++) {
                if (before.get(i) != after.get(i)) {
                    return true;
                }
            }
            return false;
        }

        private static List<BakedQuad> remap(List<BakedQuad> quads, ThinningCache cache, int level) {
            List<BakedQuad> out = new ArrayList<>(quads.size());
            for (BakedQuad quad : quads) {
                TextureAtlasSprite from = quad.materialInfo().sprite();
                TextureAtlasSprite to = cache.thinnedSprite(from, level);
                if (to == null) {
                    out.add(quad);
                    continue;
                }
                // Thinned quads go on the cutout layer, where the dither's zero-alpha pixels are
                // cut away. The original tint index is kept, so foliage colouring still applies.
                out.add(QuadRetexture.onto(quad, from, to, ChunkSectionLayer.CUTOUT,
                        quad.materialInfo().tintIndex()));
            }
            return List.copyOf(out);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            // sided has an entry for every Direction, so a non-null side never yields null.
            return side == null ? unculled : sided.get(side);
        }

        /**
         * Ambient occlusion, particle material and material flags all come from the base part;
         * only the quads differ.
         */
        @Override
        public boolean useAmbientOcclusion() {
            return base.useAmbientOcclusion();
        }

        @Override
        public TriState ambientOcclusion() {
            return base.ambientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return base.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return base.materialFlags();
        }
    }
}
