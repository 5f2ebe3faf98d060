package net.minecraft.world.attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's EnvironmentAttributeSystem: an attribute's value is its default passed through each
 * layer in the order the layers were added. A level's system starts with the dimension's day-cycle and weather
 * layers ({@link Builder#addDefaultLayers}); listeners of LevelEvent.Load rebuild it with their own layers after.
 */
public final class EnvironmentAttributeSystem implements EnvironmentAttributeReader {
    private final Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> layers;

    @FunctionalInterface
    public interface ConstantLayer<V> {
        V applyConstant(V value);
    }

    @FunctionalInterface
    public interface PositionalLayer<V> {
        V applyPositional(V value, Vec3 pos, @Nullable SpatialAttributeInterpolator interpolator);
    }

    private EnvironmentAttributeSystem(Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> layers) {
        this.layers = layers;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos) {
        V value = attribute.defaultValue();
        for (PositionalLayer<?> layer : layers.getOrDefault(attribute, List.of())) {
            value = attribute.sanitizeValue(((PositionalLayer<V>) layer).applyPositional(value, pos, null));
        }
        return value;
    }

    public static final class Builder {
        private final Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> layers = new HashMap<>();

        public <V> Builder addConstantLayer(EnvironmentAttribute<V> attribute, ConstantLayer<V> layer) {
            return addPositionalLayer(attribute, (value, pos, interpolator) -> layer.applyConstant(value));
        }

        public <V> Builder addPositionalLayer(EnvironmentAttribute<V> attribute, PositionalLayer<V> layer) {
            layers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(layer);
            return this;
        }

        /**
         * Under a sky: the sun and stars turn with the day time (0 = sunrise, 6000 = noon), the sky, fog and clouds
         * dim at night and grey in rain, stars fade in rain, and the horizon glows around sunrise and sunset.
         */
        public Builder addDefaultLayers(Level level) {
            if (!level.dimensionType().hasSkyLight()) return this;
            addConstantLayer(EnvironmentAttributes.SUN_ANGLE, value -> value + sunAngle(level));
            addConstantLayer(EnvironmentAttributes.STAR_ANGLE, value -> value + sunAngle(level));
            addConstantLayer(EnvironmentAttributes.SKY_LIGHT_FACTOR, value -> value * daylight(level)
                    * (1.0F - 0.3F * level.getRainLevel(1.0F)) * (1.0F - 0.2F * level.getThunderLevel(1.0F)));
            addConstantLayer(EnvironmentAttributes.STAR_BRIGHTNESS, value -> {
                float dark = Math.clamp(1.0F - (Mth.cos(sunAngle(level) * Mth.DEG_TO_RAD) * 2.0F + 0.25F), 0.0F, 1.0F);
                return Math.max(value, dark * dark * 0.5F * (1.0F - level.getRainLevel(1.0F)));
            });
            addConstantLayer(EnvironmentAttributes.SKY_COLOR, value -> weathered(level, scale(value, daylight(level))));
            addConstantLayer(EnvironmentAttributes.FOG_COLOR, value -> weathered(level, scale(value, 0.06F + 0.94F * daylight(level))));
            addConstantLayer(EnvironmentAttributes.CLOUD_COLOR, value -> weathered(level, scale(value, 0.1F + 0.9F * daylight(level))));
            addConstantLayer(EnvironmentAttributes.SUNRISE_SUNSET_COLOR, value -> {
                float cos = Mth.cos(sunAngle(level) * Mth.DEG_TO_RAD);
                if (Math.abs(cos) > 0.4F) return value;
                float t = cos / 0.4F * 0.5F + 0.5F;
                float glow = 1.0F - Math.abs(cos) / 0.4F;
                return ARGB.colorFromFloat(glow * glow * (1.0F - level.getRainLevel(1.0F)), t * 0.3F + 0.7F, t * t * 0.7F + 0.2F, 0.2F);
            });
            return this;
        }

        public EnvironmentAttributeSystem build() {
            Map<EnvironmentAttribute<?>, List<PositionalLayer<?>>> built = new HashMap<>();
            layers.forEach((attribute, list) -> built.put(attribute, List.copyOf(list)));
            return new EnvironmentAttributeSystem(built);
        }

        /** Degrees, 0 at noon: the day fraction from noon (day time 6000) times 360. */
        private static float sunAngle(Level level) {
            return (float) Math.floorMod(level.getDayTime() - 6000L, 24000L) / 24000.0F * 360.0F;
        }

        private static float daylight(Level level) {
            return Math.clamp(Mth.cos(sunAngle(level) * Mth.DEG_TO_RAD) * 2.0F + 0.5F, 0.0F, 1.0F);
        }

        private static int scale(int colour, float factor) {
            return ARGB.color(ARGB.alpha(colour), (int) (ARGB.red(colour) * factor), (int) (ARGB.green(colour) * factor),
                    (int) (ARGB.blue(colour) * factor));
        }

        /** Rain turns a colour toward its own grey, thunder darkens it further. */
        private static int weathered(Level level, int colour) {
            float rain = level.getRainLevel(1.0F);
            int grey = (int) ((ARGB.red(colour) * 0.3F + ARGB.green(colour) * 0.59F + ARGB.blue(colour) * 0.11F) * 0.6F);
            int rained = ARGB.srgbLerp(rain * 0.75F, colour, ARGB.color(ARGB.alpha(colour), grey, grey, grey));
            return scale(rained, 1.0F - 0.5F * level.getThunderLevel(1.0F));
        }
    }
}
