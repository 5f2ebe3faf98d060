/*
 * Queues thinned copies of block textures whose flat names match any of the configured regex
 * patterns, one sprite for each level from 1 to LeafThinning.LEVELS, into the atlas output. Each
 * sprite's loader reopens the texture, passes it through LeafThinning.create and wraps the result
 * as sprite contents. A static set records every queued id; it is emptied whenever a run sees a
 * different resource manager, so isGenerated reflects only the latest load.
 */
package com.brarora.horizon.client.leaf;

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
 * Generates one thinned variant of each matched leaf texture per thinning
 * level, 1 to 4, and adds them to the atlas this source is part of.
 */
public record LeafThinningSpriteSource(List<String> patterns) implements SpriteSource {
    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("genesis_horizon", "leaf_thinning");
    public static final MapCodec<LeafThinningSpriteSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.listOf().fieldOf("patterns").forGetter(LeafThinningSpriteSource::patterns)
            ).apply(instance, LeafThinningSpriteSource::new));

    private static final String TEXTURE_FOLDER = "textures/block";
    private static final String PNG = ".png";
    /** Sprites the sources of the latest atlas load generated. */
    private static final Set<Identifier> GENERATED = ConcurrentHashMap.newKeySet();
    private static ResourceManager lastResources;

    @Override
    public void run(ResourceManager resourceManager, SpriteSource.Output output) {
        // Cleared when a run sees a new resource manager, so isGenerated only answers for the
        // sprites queued by the latest atlas load.
        resetFor(resourceManager);
        List<Pattern> compiled = patterns.stream().map(Pattern::compile).toList();
        Map<Identifier, Resource> textures =
                resourceManager.listResources(TEXTURE_FOLDER, id -> id.getPath().endsWith(PNG));
        for (Map.Entry<Identifier, Resource> entry : textures.entrySet()) {
            Identifier file = entry.getKey();
            // Strips the folder prefix plus its slash, and the extension:
            // "textures/block/oak_leaves.png" becomes "oak_leaves".
            String name = file.getPath()
                    .substring(TEXTURE_FOLDER.length() + 1, file.getPath().length() - PNG.length());
            // Textures in subfolders of the block folder are never thinned.
            if (name.contains("/")) {
                continue;
            }
            // matches() must cover the whole name, so the pattern "leaves" does not select
            // "oak_leaves".
            if (compiled.stream().noneMatch(pattern -> pattern.matcher(name).matches())) {
                continue;
            }
            Identifier source = Identifier.fromNamespaceAndPath(file.getNamespace(), "block/" + name);
            Resource resource = entry.getValue();
            for (int level = 1; level <= LeafThinning.LEVELS; level++) {
                // The loop variable changes on each pass, so the lambda captures this per-level
                // copy.
                int thinning = level;
                Identifier spriteId = thinnedSpriteId(source, thinning);
                // The id is recorded when it is queued, not when it loads, so it counts as
                // generated even if its load later fails.
                GENERATED.add(spriteId);
                output.add(spriteId, atlasResourceLoader -> load(spriteId, resource, thinning));
            }
        }
    }

    /**
     * Synchronized so two concurrent runs cannot both see a new manager and clear each other's
     * entries; managers are compared by identity.
     */
    private static synchronized void resetFor(ResourceManager resourceManager) {
        if (resourceManager != lastResources) {
            lastResources = resourceManager;
            GENERATED.clear();
        }
    }

    private static SpriteContents load(Identifier spriteId, Resource resource, int level) {
        // The input stream and the decoded source image close when the block ends; only the
        // thinned image lives on inside the sprite.
        try (InputStream stream = resource.open();
             NativeImage source = NativeImage.read(stream)) {
            NativeImage thinned = LeafThinning.create(source, level);
            return new SpriteContents(spriteId, new FrameSize(thinned.getWidth(), thinned.getHeight()), thinned);
        } catch (IOException | RuntimeException failure) {
            GenesisHorizon.LOGGER.warn("Could not thin leaf texture {}: {}", spriteId, failure.toString());
            return null;
        }
    }

    /**
     * The source namespace stays in the path so equal names from different packs cannot collide:
     * "minecraft:block/oak_leaves" at level 2 gives
     * "genesis_horizon:block/leaf_thinning/minecraft/oak_leaves_2".
     */
    public static Identifier thinnedSpriteId(Identifier texture, int level) {
        String path = texture.getPath().startsWith("block/")
                ? texture.getPath().substring("block/".length())
                : texture.getPath();
        return Identifier.fromNamespaceAndPath(
                "genesis_horizon",
                "block/leaf_thinning/" + texture.getNamespace() + "/" + path + "_" + level);
    }

    /** True for the sprites the sources generated this load. */
    public static boolean isGenerated(Identifier spriteId) {
        return GENERATED.contains(spriteId);
    }

    @Override
    public MapCodec<? extends SpriteSource> codec() {
        return CODEC;
    }
}
