/*
 * Runs the sprite source that recolours the rain-drop sprites against the game's assets and
 * against packs whose rain texture is painted a given colour. It checks that neutral or near-white
 * rain makes no sprites and that coloured rain tints the drop.
 */
package com.brarora.horizon.client.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;

class WeatherToneSpriteSourceTest {
    private static final Identifier RAIN = Identifier.withDefaultNamespace("textures/environment/rain.png");
    private static final List<Identifier> SPRITES = List.of(Identifier.fromNamespaceAndPath("genesis_horizon", "rain_drop"));

    /** The game's assets with a pack on top whose rain is painted in {@code rgb}. */
    private static ResourceManager packWithRain(int rgb) throws Exception {
        // Only the first 8 of the 16 pixels are painted opaque. A new ARGB image starts fully
        // transparent, so the rest stay that way.
        BufferedImage rain = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 8; i++) rain.setRGB(i % 4, i / 4, 0xFF000000 | rgb);
        Path file = Files.createTempFile("rain", ".png");
        ImageIO.write(rain, "png", file.toFile());
        Resource painted = new Resource("pack", file.toUri().toURL());
        ResourceManager game = ClasspathResourceManager.ASSETS;
        // Hands back the painted image for the rain texture and passes every other lookup to the
        // game's own assets.
        return new ResourceManager() {
            public Set<String> getNamespaces() {
                return game.getNamespaces();
            }

            public List<Resource> getResourceStack(Identifier id) {
                return id.equals(RAIN) ? List.of(painted) : game.getResourceStack(id);
            }

            public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
                return game.listResourceStacks(path, filter);
            }
        };
    }

    private static Map<Identifier, SpriteContents> run(ResourceManager resources) {
        Map<Identifier, SpriteContents> made = new LinkedHashMap<>();
        // Records each sprite the source emits by id, loading its contents straight away.
        new WeatherToneSpriteSource(RAIN, SPRITES).run(resources, (id, loader) -> made.put(id, loader.get(null)));
        return made;
    }

    @Test
    void spritesFollowAPacksColouredRainAndStayAloneForNeutralRain() throws Exception {
        assertTrue(run(ClasspathResourceManager.ASSETS).isEmpty());
        // Rain painted 0xF8FAFF, almost white, must make no sprites, the same as the game's own
        // rain.
        assertTrue(run(packWithRain(0xF8FAFF)).isEmpty());

        SpriteContents drop = run(packWithRain(0x4080FF)).get(SPRITES.getFirst());
        // Rain painted 0x4080FF must turn pixel (3,3) of the drop sprite into the opaque colour
        // given here.
        assertEquals(0xFF204080, drop.getOriginalImage().getPixel(3, 3));
    }
}
