/*
 * Wraps baked block state models so that snow overlay parts are added at render time. When baking
 * finishes, each state's model is probed once with a fixed seed and no level. A state is replaced
 * by a SnowyModel only if one of its parts has a generated overlay. At render time the wrapper
 * collects the delegate's parts, asks SnowCoverage for a layer count at the position, and appends
 * one cached overlay part per base part. A single OverlayCache, created once for each baking
 * event, is shared by every wrapper from that bake. It builds overlay parts lazily, keyed by part
 * identity, and finds sprites only among ids that SnowOverlaySpriteSource recorded as generated.
 */
package com.brarora.horizon.client.snow;

import com.brarora.horizon.GenesisHorizon;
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
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

import org.jspecify.annotations.Nullable;

/**
 * Wraps block state models whose textures have generated snow overlays, and
 * adds the overlay parts at render time — see {@link SnowCoverage} for where
 * and how deep snow is drawn.
 *
 * <p>Each distinct base part gets up to {@link SnowOverlayImages#LEVELS}
 * overlay parts, one per depth.
 */
public final class SnowOverlayModels {

    private SnowOverlayModels() {}

    /**
     * Without this listener no model is wrapped, so no snow is ever drawn.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModelEvent.ModifyBakingResult.class, SnowOverlayModels::onModifyBakingResult);
    }

    /**
     * A new cache is built each time the event fires, so parts and sprite lookups from an earlier
     * bake are never reused.
     */
    private static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // The cache keeps this getter and calls it later, lazily, when overlays are first built
        // for a part.
        Function<Identifier, TextureAtlasSprite> atlas = event.getTextureGetter();
        OverlayCache cache = new OverlayCache(atlas);

        Map<BlockState, BlockStateModel> models =
                event.getBakingResult().blockStateModels();

        // Probe each model's parts without a level and wrap only the states
        // with at least one part that has an overlay.
        RandomSource random = RandomSource.create(0L);
        // One list is reused for every state and cleared before each probe.
        List<BlockStateModelPart> parts = new ArrayList<>();
        int wrapped = 0;
        for (var entry : models.entrySet()) {
            BlockState state = entry.getKey();
            // Potted plants are left alone.
            if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().startsWith("potted_")) {
                continue;
            }
            // Without the clear, parts of the previous state would count towards this state's
            // check.
            parts.clear();
            // Reseeding makes the probe deterministic, so only the parts this model yields for
            // seed 42 are checked.
            random.setSeed(42L);
            collectWithoutLevel(entry.getValue(), random, parts);
            // Each hasOverlay call builds and caches all levels for that part, and anyMatch stops
            // at the first part that has an overlay.
            if (parts.stream().anyMatch(cache::hasOverlay)) {
                // Every wrapper shares the same cache, so identical part instances across states
                // are built once.
                entry.setValue(new SnowyModel(entry.getValue(), cache));
                wrapped++;
            }
        }
        GenesisHorizon.LOGGER.info("Snow overlays prepared for {} block states", wrapped);
    }

    /**
     * Uses the collectParts overload that takes only a random source, because no level or position
     * exists while baking.
     */
    @SuppressWarnings("null")
    private static void collectWithoutLevel(
            BlockStateModel model, RandomSource random, List<BlockStateModelPart> parts) {
        model.collectParts(random, parts);
    }

    /**
     * Delegates everything to the wrapped model except collectParts.
     */
    private static final class SnowyModel extends DelegateBlockStateModel {
        private final OverlayCache cache;

        @SuppressWarnings("null")
        SnowyModel(BlockStateModel delegate, OverlayCache cache) {
            super(delegate);
            this.cache = cache;
        }

        /**
         * Collects the delegate's parts, then adds the snow overlay of each of
         * them for the coverage at {@code pos}.
         */
        @Override
        public void collectParts(
                BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
            // Remembering the start index means only parts added by the delegate get overlays, not
            // parts already in the caller's list.
            int from = parts.size();
            delegate.collectParts(level, pos, state, random, parts);
            int layers = SnowCoverage.levelAt(level, pos);
            // When there is no snow here, the delegate's parts are returned unchanged.
            if (layers <= 0) return;
            // The end index is fixed before the loop so that appended overlays are not visited
            // again. For example, with two base parts at indexes 0 and 1, overlays land at 2 and 3
            // and the loop stops at 2.
            for (int i = from, to = parts.size(); i < to; i++) {
                // layers is 1 to 4 from levelAt, matching the level - 1 index used in overlayFor.
                BlockStateModelPart overlay = cache.overlayFor(parts.get(i), layers);
                if (overlay != null) parts.add(overlay);
            }
        }
    }

    /** Overlay parts, keyed by the exact base part instance and built lazily,
     *  one per level. */
    private static final class OverlayCache {
        /**
         * Sentinel for parts without any overlay, compared by identity in hasOverlay and
         * overlayFor.
         */
        private static final BlockStateModelPart[] NONE = new BlockStateModelPart[0];
        private static final Direction[] SIDES = Direction.values();

        private final Function<Identifier, TextureAtlasSprite> atlas;
        /**
         * Concurrent maps let several callers share the cache and build entries on demand.
         */
        private final Map<PartKey, BlockStateModelPart[]> byPart = new ConcurrentHashMap<>();
        /**
         * Only false entries short-circuit lookups; ids that exist are still fetched from the
         * atlas each time a part is built.
         */
        private final Map<Identifier, Boolean> overlayExists = new ConcurrentHashMap<>();

        OverlayCache(Function<Identifier, TextureAtlasSprite> atlas) {
            this.atlas = atlas;
        }

        boolean hasOverlay(BlockStateModelPart part) {
            return overlaysFor(part) != NONE;
        }

        /**
         * Returns null when the part has no overlays, or when the requested level produced no
         * quads.
         */
        @Nullable BlockStateModelPart overlayFor(BlockStateModelPart part, int level) {
            BlockStateModelPart[] levels = overlaysFor(part);
            return levels == NONE ? null : levels[level - 1];
        }

        private BlockStateModelPart[] overlaysFor(BlockStateModelPart part) {
            // The identity key gives each part instance its own entry even if another part is
            // equal to it.
            return byPart.computeIfAbsent(new PartKey(part), key -> build(key.part()));
        }

        /**
         * A level's slot stays null when none of its quads found an overlay sprite; the array is
         * kept if any level has one.
         */
        private BlockStateModelPart[] build(BlockStateModelPart part) {
            BlockStateModelPart[] levels = new BlockStateModelPart[SnowOverlayImages.LEVELS];
            boolean any = false;
            for (int level = 1; level <= SnowOverlayImages.LEVELS; level++) {
                OverlayPart overlay = OverlayPart.of(part, this, level);
                levels[level - 1] = overlay;
                any |= overlay != null;
            }
            return any ? levels : NONE;
        }

        @Nullable TextureAtlasSprite overlaySprite(TextureAtlasSprite base, int level) {
            // The id is derived from the base sprite's name. For example,
            // minecraft:block/oak_leaves at level 2 becomes
            // genesis_horizon:block/snow_overlay/minecraft/oak_leaves_2.
            Identifier id = SnowOverlaySpriteSource.overlaySpriteId(base.contents().name(), level);
            // Ids once found missing are not looked up again.
            if (!SnowOverlaySpriteSource.isGenerated(id) || Boolean.FALSE.equals(overlayExists.get(id))) return null;
            TextureAtlasSprite sprite = atlas.apply(id);
            // A missing-texture result is treated as absent and cached as false.
            boolean exists = sprite != null && !sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation());
            overlayExists.put(id, exists);
            return exists ? sprite : null;
        }
    }

    /**
     * Equality and hash both use identity, so the record's own value-based defaults are not used.
     */
    private record PartKey(BlockStateModelPart part) {
        @Override
        public boolean equals(Object other) {
            return other instanceof PartKey key && key.part == part;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(part);
        }
    }

    private record OverlayPart(
            BlockStateModelPart base, List<BakedQuad> unculled,
            Map<Direction, List<BakedQuad>> sided)
            implements BlockStateModelPart {

        /**
         * Returns null when no quad on any side, or among the unculled quads, got an overlay.
         */
        static @Nullable OverlayPart of(BlockStateModelPart base, OverlayCache cache, int level) {
            List<BakedQuad> unculled = remap(base.getQuads(null), cache, level);
            Map<Direction, List<BakedQuad>> sided = new EnumMap<>(Direction.class);
            boolean any = !unculled.isEmpty();
            for (Direction side : OverlayCache.SIDES) {
                List<BakedQuad> mapped = remap(base.getQuads(side), cache, level);
                // Every side gets an entry, even an empty one, so getQuads never returns null for
                // a real side.
                sided.put(side, mapped);
                any |= !mapped.isEmpty();
            }
            return any ? new OverlayPart(base, unculled, sided) : null;
        }

        private static List<BakedQuad> remap(List<BakedQuad> quads, OverlayCache cache, int level) {
            List<BakedQuad> result = new ArrayList<>();
            for (BakedQuad quad : quads) {
                TextureAtlasSprite source = quad.materialInfo().sprite();
                // Canopy sides and undersides get less snow than tops; see faceLevel.
                int faceLevel = faceLevel(source, quad.direction(), level);
                // Canopy faces whose level drops to 0 or below are skipped. At level 2, the top
                // gets 2, the sides 1, and the underside is skipped.
                if (faceLevel <= 0) continue;
                TextureAtlasSprite snow = cache.overlaySprite(source, faceLevel);
                if (snow != null) result.add(copyWithSprite(quad, source, snow));
            }
            // Empty results share List.of(); others become immutable copies.
            return result.isEmpty() ? List.of() : List.copyOf(result);
        }

        /** Snow depth for one face at the current level. Canopies get the full
         *  level on top, one less on the sides and two less underneath; vines
         *  and plants get the same level on every face. */
        private static int faceLevel(TextureAtlasSprite source, Direction face, int level) {
            String path = source.contents().name().getPath();
            // Keeps the last path segment, for example oak_leaves from block/oak_leaves, which is
            // the same form of name the sprite source passes to styleFor.
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (SnowOverlayImages.styleFor(name) != SnowOverlayImages.Style.CANOPY) return level;
            return switch (face) {
                case UP -> level;
                case DOWN -> level - 2;
                default -> level - 1;
            };
        }

        private static BakedQuad copyWithSprite(BakedQuad quad, TextureAtlasSprite source, TextureAtlasSprite snow) {
            // Overlays always render in the cutout layer.
            return QuadRetexture.onto(quad, source, snow, ChunkSectionLayer.CUTOUT, -1);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            return side == null ? unculled : sided.get(side);
        }

        /**
         * Lighting, particle and material settings come from the base part so the overlay matches
         * the block beneath it.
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
