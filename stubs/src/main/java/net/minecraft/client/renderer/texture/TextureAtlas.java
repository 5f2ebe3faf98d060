package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft's TextureAtlas: runs its sprite sources and lays the sprites out on a sheet. */
public class TextureAtlas extends AbstractTexture {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureAtlas.class);
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private TextureAtlasSprite missing;

    public TextureAtlas(Identifier location) {
        super(location.toString(), 16, 16);
        this.location = location;
        load(List.of(), null);
    }

    /** The sprite, or the missing-texture sprite when the atlas has none of that name. */
    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.getOrDefault(id, missing);
    }

    /** Runs every source (later ones replace earlier sprites of the same name), loads and places the sprites. */
    public void load(List<SpriteSource> sources, ResourceManager resources) {
        Map<Identifier, SpriteSource.Loader> queued = new LinkedHashMap<>();
        for (SpriteSource source : sources) source.run(resources, queued::put);
        List<SpriteContents> contents = new ArrayList<>();
        contents.add(MissingTextureAtlasSprite.create());
        queued.forEach((id, loader) -> {
            try {
                SpriteContents sprite = loader.get(SpriteResourceLoader.PNG);
                if (sprite != null) contents.add(sprite);
            } catch (RuntimeException e) {
                LOGGER.warn("Sprite {} failed to load: {}", id, e.toString());
            }
        });
        // Minecraft places sprites with its Stitcher; this stub packs them in rows, tallest first.
        contents.sort(Comparator.comparingInt(SpriteContents::height).reversed());
        int area = contents.stream().mapToInt(c -> c.width() * c.height()).sum();
        int width = Integer.highestOneBit(Math.max((int) Math.ceil(Math.sqrt(area)) * 2 - 1, 16));
        for (SpriteContents c : contents) width = Math.max(width, c.width());
        int[] xs = new int[contents.size()], ys = new int[contents.size()];
        int x = 0, y = 0, row = 0;
        for (int i = 0; i < contents.size(); i++) {
            SpriteContents c = contents.get(i);
            if (x + c.width() > width) {
                x = 0;
                y += row;
                row = 0;
            }
            xs[i] = x;
            ys[i] = y;
            x += c.width();
            row = Math.max(row, c.height());
        }
        int height = Integer.highestOneBit(Math.max(y + row, 1) * 2 - 1);
        sprites.clear();
        for (int i = 0; i < contents.size(); i++) {
            SpriteContents c = contents.get(i);
            sprites.put(c.name(), new TextureAtlasSprite(location, c, width, height, xs[i], ys[i]));
        }
        missing = sprites.get(MissingTextureAtlasSprite.getLocation());
        texture = new GpuTexture(location.toString(), width, height);
        LOGGER.info("Created: {}x{} {} with {} sprites", width, height, location, sprites.size());
    }
}
