package com.brarora.horizon.client.atmosphere;

import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.weather.WeatherTone;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Sprites that take on the hue the pack has given the weather.
 *
 * The hue is read from the pack's {@code from} texture; when it is not neutral, each
 * listed particle sprite is loaded and tinted towards it as the atlas is built. A
 * neutral hue adds nothing, leaving the sprites to their usual sources.
 */
public record WeatherToneSpriteSource(Identifier from, List<Identifier> sprites) implements SpriteSource {

	public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("genesis_horizon", "weather_tone");

	public static final MapCodec<WeatherToneSpriteSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Identifier.CODEC.fieldOf("from").forGetter(WeatherToneSpriteSource::from),
			Identifier.CODEC.listOf().fieldOf("sprites").forGetter(WeatherToneSpriteSource::sprites)
	).apply(instance, WeatherToneSpriteSource::new));

	@Override
	public void run(ResourceManager resourceManager, SpriteSource.Output output) {
		int hue = hueOf(resourceManager, from);
		// Returning adds no sprites, so the listed ones come only from the atlas's other sources.
		if (WeatherTone.isNeutral(hue)) {
			// A neutral hue leaves the sprites as they are.
			return;
		}
		GenesisHorizon.LOGGER.info("Following the pack's weather colour from {}: #{}", from, String.format("%06X", hue));
		for (Identifier sprite : sprites) {
			// Example: ns:rain is read from ns:textures/particle/rain.png.
			Identifier file = Identifier.fromNamespaceAndPath(sprite.getNamespace(), "textures/particle/" + sprite.getPath() + ".png");
			Optional<Resource> resource = resourceManager.getResource(file);
			if (resource.isEmpty()) {
				// No texture to tint; this source adds nothing for the sprite.
				GenesisHorizon.LOGGER.warn("No such particle texture to recolour: {}", file);
				continue;
			}
			// The texture is read and tinted only when the atlas calls the loader; the resource
			// and hue are captured now.
			output.add(sprite, loader -> tinted(sprite, resource.get(), hue));
		}
	}

	/**
	 * The hue of the pack's own texture, or white when it is missing or cannot be read.
	 */
	private static int hueOf(ResourceManager resourceManager, Identifier texture) {
		Optional<Resource> resource = resourceManager.getResource(texture);
		if (resource.isEmpty()) {
			// A missing or unreadable texture yields 0xFFFFFF, and isNeutral then decides whether
			// anything is tinted.
			return 0xFFFFFF;
		}
		// Both the stream and the source image are closed here, which frees the image's native
		// memory.
		try (InputStream stream = resource.get().open(); NativeImage image = NativeImage.read(stream)) {
			return WeatherTone.hueOf(pixels(image));
		} catch (IOException | RuntimeException e) {
			GenesisHorizon.LOGGER.warn("Could not read the pack's {}: {}", texture, e.toString());
			return 0xFFFFFF;
		}
	}

	private static SpriteContents tinted(Identifier sprite, Resource resource, int hue) {
		try (InputStream stream = resource.open(); NativeImage source = NativeImage.read(stream)) {
			// out is not closed here, because it passes to the returned SpriteContents.
			NativeImage out = new NativeImage(source.getWidth(), source.getHeight(), true);
			for (int y = 0; y < source.getHeight(); y++) {
				for (int x = 0; x < source.getWidth(); x++) {
					out.setPixel(x, y, WeatherTone.tint(source.getPixel(x, y), hue));
				}
			}
			// The whole image becomes a single frame, so no animation is split out of it.
			return new SpriteContents(sprite, new FrameSize(out.getWidth(), out.getHeight()), out);
		} catch (IOException | RuntimeException e) {
			GenesisHorizon.LOGGER.warn("Could not recolour {}: {}", sprite, e.toString());
			return null;
		}
	}

	private static int[] pixels(NativeImage image) {
		// Row-major order: pixel (x, y) lands at index y * width + x.
		int[] argb = new int[image.getWidth() * image.getHeight()];
		int index = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				argb[index++] = image.getPixel(x, y);
			}
		}
		return argb;
	}

	@Override
	public MapCodec<? extends SpriteSource> codec() {
		return CODEC;
	}
}
