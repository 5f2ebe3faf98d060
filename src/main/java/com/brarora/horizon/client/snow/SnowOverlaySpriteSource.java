/*
 * Adds generated snow overlay sprites to a texture atlas. Each run lists every PNG under
 * textures/block in all namespaces and keeps the top-level names that fully match one of the
 * configured regexes. For each kept texture it registers one sprite per coverage level; each
 * sprite loads lazily by decoding the PNG and handing it to SnowOverlayImages. Every registered id
 * goes into a static set that SnowOverlayModels checks through isGenerated before asking the
 * atlas. The set is cleared only when a run sees a different resource manager, so all sources run
 * against one manager add to the same set.
 */
package com.brarora.horizon.client.snow;

import com.brarora.horizon.GenesisHorizon;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Atlas sprite source that generates snow overlay sprites, one per coverage
 * level, for the top-level block textures whose names match one of the
 * configured patterns. The images are built by {@link SnowOverlayImages} and
 * used by {@link SnowOverlayModels}.
 */
public record SnowOverlaySpriteSource(List<String> patterns) implements SpriteSource {

    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("genesis_horizon", "snow_overlay");

    /**
     * Reads a "patterns" list of strings; each string is compiled as a regex.
     */
    public static final MapCodec<SnowOverlaySpriteSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.STRING.listOf().fieldOf("patterns").forGetter(SnowOverlaySpriteSource::patterns))
            .apply(instance, SnowOverlaySpriteSource::new));

    private static final String TEXTURE_FOLDER = "textures/block";
    /**
     * Static and shared by all sources; reset when a run sees a new resource manager.
     */
    private static final Set<Identifier> GENERATED = ConcurrentHashMap.newKeySet();
    /**
     * Compared by identity in resetFor to detect a new reload.
     */
    private static ResourceManager lastResources;
    private static final String PNG = ".png";

    @Override
    public void run(ResourceManager resources, SpriteSource.Output output) {
        // Must run before any id is added, or ids from this run could be cleared.
        resetFor(resources);
        // Patterns are compiled again on every run; an invalid regex throws out of run.
        List<Pattern> compiled = patterns.stream().map(Pattern::compile).toList();
        Map<Identifier, Resource> textures =
                resources.listResources(TEXTURE_FOLDER, id -> id.getPath().endsWith(PNG));
        for (var entry : textures.entrySet()) {
            Identifier file = entry.getKey();
            String path = file.getPath();
            // Strips the folder and extension, for example textures/block/oak_leaves.png becomes
            // oak_leaves.
            String name = path.substring(
                    TEXTURE_FOLDER.length() + 1, path.length() - PNG.length());
            // Only top-level block textures matching one of the patterns take snow.
            if (name.contains("/")) continue;
            // matches() requires the whole name to match, not just part of it.
            if (compiled.stream().noneMatch(p -> p.matcher(name).matches())) continue;
            // Built in the same form as the atlas sprite names, so SnowOverlayModels derives the
            // same overlay ids.
            Identifier texture = Identifier.fromNamespaceAndPath(file.getNamespace(), "block/" + name);
            SnowOverlayImages.Style style = SnowOverlayImages.styleFor(name);
            Resource resource = entry.getValue();
            for (int level = 1; level <= SnowOverlayImages.LEVELS; level++) {
                // An effectively final copy, so the loader lambda can capture it.
                int coverage = level;
                Identifier id = overlaySpriteId(texture, coverage);
                // The id is recorded before loading and stays recorded even if loading later
                // fails.
                GENERATED.add(id);
                output.add(id, loader -> load(id, resource, name, style, coverage));
            }
        }
    }

    /**
     * Synchronized so concurrent runs compare and reset the shared state one at a time.
     */
    private static synchronized void resetFor(ResourceManager resources) {
        if (resources != lastResources) {
            lastResources = resources;
            GENERATED.clear();
        }
    }

    private static SpriteContents load(Identifier spriteId, Resource resource, String name,
            SnowOverlayImages.Style style, int level) {
        try {
            // The stream and decoded source are closed here; the overlay image is handed to
            // SpriteContents.
            try (InputStream stream = resource.open(); NativeImage source = NativeImage.read(stream)) {
                NativeImage overlay = SnowOverlayImages.create(source, name, style, level);
                return new SpriteContents(spriteId, new FrameSize(overlay.getWidth(), overlay.getHeight()), overlay);
            }
        } catch (IOException | RuntimeException exception) {
            GenesisHorizon.LOGGER.warn("Could not build snow overlay {}: {}", spriteId, exception.toString());
            // Any read or synthesis failure is logged and yields no contents for this id.
            return null;
        }
    }

    /** Id of the generated overlay sprite for a block texture at one level. */
    public static Identifier overlaySpriteId(Identifier texture, int level) {
        // Drops a leading "block/" so both block/oak_leaves and oak_leaves map to the same id.
        String path = texture.getPath().startsWith("block/") ? texture.getPath().substring(6) : texture.getPath();
        return Identifier.fromNamespaceAndPath("genesis_horizon",
                "block/snow_overlay/" + texture.getNamespace() + "/" + path + "_" + level);
    }

    public static boolean isGenerated(Identifier spriteId) {
        return GENERATED.contains(spriteId);
    }

    @Override
    public MapCodec<? extends SpriteSource> codec() {
        return CODEC;
    }
}
