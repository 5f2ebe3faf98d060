/*
 * Holds live particles in one list capped at 16384, where vanilla keeps a separate capped queue
 * per render type.
 */
package net.minecraft.client.particle;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's ParticleEngine: the providers and sprite sets by type, and the live particles. */
public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, Sprites> spriteSets = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> added = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        Sprites sprites = new Sprites();
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    /** Fills each sprite set from {@code assets/<ns>/particles/<path>.json} with sprites of the particle atlas. */
    public void reloadSprites(ResourceManager resources, TextureAtlas atlas) {
        spriteSets.forEach((type, sprites) -> {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            sprites.missing = atlas.getSprite(MissingTextureAtlasSprite.getLocation());
            sprites.frames.clear();
            if (id == null) return;
            Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
            for (Resource resource : resources.getResource(file).stream().toList()) {
                try {
                    for (JsonElement texture : resource.readJson().getAsJsonObject().getAsJsonArray("textures")) {
                        sprites.frames.add(atlas.getSprite(Identifier.parse(texture.getAsString())));
                    }
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Bad particle description " + file, e);
                }
            }
        });
    }

    /** Makes a particle with the type's provider and adds it; null when the type has none or it makes none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable Particle createParticle(T options, double x, double y, double z,
            double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Minecraft minecraft = Minecraft.getInstance();
        if (provider == null || minecraft.level == null) return null;
        Particle particle = provider.createParticle(options, minecraft.level, x, y, z, dx, dy, dz, minecraft.level.getRandom());
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        added.add(particle);
    }

    /**
     * New particles join before ticking, so they move in the same call; vanilla ticks first, then
     * adds the queued ones.
     */
    public void tick() {
        particles.addAll(added);
        added.clear();
        while (particles.size() > MAX_PARTICLES) particles.removeFirst().remove();
        for (Particle particle : particles) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** In place of drawing: each quad particle works out its layer, facing and size for the frame. */
    public void render(Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf();
        for (Particle particle : particles) {
            if (particle instanceof SingleQuadParticle quad) quad.extract(rotation.identity(), camera, partialTick);
        }
    }

    public void clearParticles() {
        particles.forEach(Particle::remove);
        particles.clear();
        added.clear();
    }

    /**
     * Counts particles still waiting to be added too, which vanilla's count leaves out.
     */
    public int countParticles() {
        return particles.size() + added.size();
    }

    /** Makes a type's provider from its sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private static final class Sprites implements SpriteSet {
        private final List<TextureAtlasSprite> frames = new ArrayList<>();
        private @Nullable TextureAtlasSprite missing;

        private TextureAtlasSprite frame(int index) {
            if (!frames.isEmpty()) return frames.get(index);
            if (missing == null) throw new IllegalStateException("Particle sprites are not loaded yet");
            return missing;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Unlike vanilla, age is clamped to lifetime, the divisor is at least 1 and an empty
            // set gives the missing sprite; with 5 frames, age 30 and lifetime 20 it picks 20*4/20
            // = frame 4.
            return frame(frames.isEmpty() ? 0 : Math.min(age, lifetime) * (frames.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return frame(frames.isEmpty() ? 0 : random.nextInt(frames.size()));
        }

        @Override
        public TextureAtlasSprite first() {
            return frame(0);
        }
    }
}
