package net.minecraft.client.renderer.texture.atlas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft's SpriteSources: the source types by id, and the atlas files read through them. */
public final class SpriteSources {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpriteSources.class);
    /** Filled with the vanilla types here and the mod types by RegisterSpriteSourcesEvent. */
    public static final Map<Identifier, MapCodec<? extends SpriteSource>> TYPES = new LinkedHashMap<>();

    static {
        // Only the directory and single types are registered here; Minecraft also has filter,
        // unstitch and paletted_permutations, so entries of those types are skipped with a
        // warning.
        TYPES.put(Identifier.withDefaultNamespace("directory"), DirectoryLister.CODEC);
        TYPES.put(Identifier.withDefaultNamespace("single"), SingleFile.CODEC);
    }

    private SpriteSources() {
    }

    /** The vanilla pack's own sources (kept here: the mod's and the stand-in resources share one classpath root). */
    private static final Map<Identifier, SpriteSource> VANILLA = Map.of(
            Identifier.withDefaultNamespace("blocks"), new DirectoryLister("block", "block/"),
            Identifier.withDefaultNamespace("particles"), new DirectoryLister("particle", ""));

    /** The vanilla sources, then those of every pack's {@code atlases/<path>.json} for the atlas, lowest pack first. */
    public static List<SpriteSource> load(ResourceManager resources, Identifier atlas) {
        List<SpriteSource> sources = new ArrayList<>();
        if (VANILLA.containsKey(atlas)) sources.add(VANILLA.get(atlas));
        Identifier file = Identifier.fromNamespaceAndPath(atlas.getNamespace(), "atlases/" + atlas.getPath() + ".json");
        for (Resource resource : resources.getResourceStack(file)) {
            try {
                for (JsonElement element : resource.readJson().getAsJsonObject().getAsJsonArray("sources")) {
                    JsonObject entry = element.getAsJsonObject();
                    Identifier type = Identifier.parse(entry.get("type").getAsString());
                    MapCodec<? extends SpriteSource> codec = TYPES.get(type);
                    if (codec == null) {
                        LOGGER.warn("Unknown sprite source type {} in {}", type, file);
                        continue;
                    }
                    codec.codec().parse(JsonOps.INSTANCE, entry)
                            .resultOrPartial(error -> LOGGER.warn("Bad sprite source in {}: {}", file, error))
                            .ifPresent(sources::add);
                }
            } catch (RuntimeException e) {
                LOGGER.warn("Could not read {}: {}", file, e.toString());
            }
        }
        return sources;
    }

    /** Every PNG under {@code textures/<source>/}, named {@code <prefix><relative path>}. */
    record DirectoryLister(String source, String prefix) implements SpriteSource {
        static final MapCodec<DirectoryLister> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("source").forGetter(DirectoryLister::source),
                Codec.STRING.fieldOf("prefix").forGetter(DirectoryLister::prefix)).apply(i, DirectoryLister::new));

        @Override
        public void run(ResourceManager resources, Output output) {
            String folder = "textures/" + source;
            resources.listResources(folder, id -> id.getPath().endsWith(".png")).forEach((file, resource) -> {
                String path = file.getPath();
                Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(),
                        prefix + path.substring(folder.length() + 1, path.length() - 4));
                output.add(id, loader -> loader.loadSprite(id, resource));
            });
        }

        @Override
        public MapCodec<? extends SpriteSource> codec() {
            return CODEC;
        }
    }

    /** One texture, under its own name or the given sprite name. */
    record SingleFile(Identifier resource, Optional<Identifier> sprite) implements SpriteSource {
        static final MapCodec<SingleFile> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("resource").forGetter(SingleFile::resource),
                Identifier.CODEC.optionalFieldOf("sprite").forGetter(SingleFile::sprite)).apply(i, SingleFile::new));

        @Override
        public void run(ResourceManager resources, Output output) {
            Identifier file = Identifier.fromNamespaceAndPath(resource.getNamespace(), "textures/" + resource.getPath() + ".png");
            Identifier id = sprite.orElse(resource);
            resources.getResource(file).ifPresent(found -> output.add(id, loader -> loader.loadSprite(id, found)));
        }

        @Override
        public MapCodec<? extends SpriteSource> codec() {
            return CODEC;
        }
    }
}
