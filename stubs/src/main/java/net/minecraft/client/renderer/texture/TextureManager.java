package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.renderer.texture.atlas.SpriteSources;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft's TextureManager: textures by location, and the atlases built from the packs. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new LinkedHashMap<>();

    public TextureManager() {
        register(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        register(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    public void register(Identifier location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** The texture at the location; a plain one is made for a location not seen before. */
    public AbstractTexture getTexture(Identifier location) {
        return textures.computeIfAbsent(location, id -> new AbstractTexture(id.toString(), 16, 16));
    }

    public TextureAtlas getAtlas(Identifier location) {
        return (TextureAtlas) textures.get(location);
    }

    /**
     * Builds every atlas named by an {@code atlases/*.json} file (and the blocks and particles atlases),
     * running their sprite sources of the types in SpriteSources.TYPES. The host calls this after
     * posting RegisterSpriteSourcesEvent.
     */
    public void loadAtlases(ResourceManager resources) {
        Set<Identifier> atlases = new TreeSet<>(java.util.Comparator.comparing(Identifier::toString));
        atlases.add(Identifier.withDefaultNamespace("blocks"));
        atlases.add(Identifier.withDefaultNamespace("particles"));
        for (Identifier file : resources.listResources("atlases", id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            atlases.add(Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(8, path.length() - 5)));
        }
        for (Identifier atlas : atlases) {
            Identifier location = Identifier.fromNamespaceAndPath(atlas.getNamespace(), "textures/atlas/" + atlas.getPath() + ".png");
            TextureAtlas texture = textures.get(location) instanceof TextureAtlas existing ? existing : new TextureAtlas(location);
            texture.load(SpriteSources.load(resources, atlas), resources);
            register(location, texture);
        }
    }
}
