/*
 * Registers each constant above in BuiltInRegistries.ENVIRONMENT_ATTRIBUTE while the class
 * initializes, so the empty bootstrap() does its work only by making Java load and initialize the
 * class on its first call; an attribute given a null range gets no value range.
 */
package net.minecraft.world.attribute;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's EnvironmentAttributes: the vanilla attributes genesis_horizon names, registered on first use. */
public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Integer> SKY_COLOR = register("visual/sky_color", AttributeTypes.RGB_COLOR, 0x78A7FF, null);
    public static final EnvironmentAttribute<Integer> FOG_COLOR = register("visual/fog_color", AttributeTypes.RGB_COLOR, 0xC0D8FF, null);
    public static final EnvironmentAttribute<Float> FOG_START_DISTANCE = register("visual/fog_start_distance", AttributeTypes.FLOAT, 0.0F, null);
    public static final EnvironmentAttribute<Float> FOG_END_DISTANCE = register("visual/fog_end_distance", AttributeTypes.FLOAT, 1024.0F, AttributeRange.NON_NEGATIVE_FLOAT);
    public static final EnvironmentAttribute<Float> SKY_FOG_END_DISTANCE = register("visual/sky_fog_end_distance", AttributeTypes.FLOAT, 512.0F, AttributeRange.NON_NEGATIVE_FLOAT);
    public static final EnvironmentAttribute<Integer> CLOUD_COLOR = register("visual/cloud_color", AttributeTypes.ARGB_COLOR, 0xCCFFFFFF, null);
    public static final EnvironmentAttribute<Float> CLOUD_HEIGHT = register("visual/cloud_height", AttributeTypes.FLOAT, 192.33F, null);
    public static final EnvironmentAttribute<Integer> WATER_FOG_COLOR = register("visual/water_fog_color", AttributeTypes.RGB_COLOR, 0x050533, null);
    public static final EnvironmentAttribute<Float> WATER_FOG_END_DISTANCE = register("visual/water_fog_end_distance", AttributeTypes.FLOAT, 96.0F, AttributeRange.NON_NEGATIVE_FLOAT);
    public static final EnvironmentAttribute<Float> SKY_LIGHT_FACTOR = register("visual/sky_light_factor", AttributeTypes.FLOAT, 1.0F, AttributeRange.UNIT_FLOAT);
    public static final EnvironmentAttribute<Float> STAR_BRIGHTNESS = register("visual/star_brightness", AttributeTypes.FLOAT, 0.0F, AttributeRange.UNIT_FLOAT);
    public static final EnvironmentAttribute<Float> SUN_ANGLE = register("visual/sun_angle", AttributeTypes.FLOAT, 0.0F, null);
    public static final EnvironmentAttribute<Float> STAR_ANGLE = register("visual/star_angle", AttributeTypes.FLOAT, 0.0F, null);
    public static final EnvironmentAttribute<Integer> SUNRISE_SUNSET_COLOR = register("visual/sunrise_sunset_color", AttributeTypes.ARGB_COLOR, 0, null);
    public static final EnvironmentAttribute<Boolean> BEES_STAY_IN_HIVE = register("gameplay/bees_stay_in_hive", AttributeTypes.BOOLEAN, false, null);
    public static final EnvironmentAttribute<Boolean> INCREASED_FIRE_BURNOUT = register("gameplay/increased_fire_burnout", AttributeTypes.BOOLEAN, false, null);

    private EnvironmentAttributes() {
    }

    /** Makes sure the constants above are in BuiltInRegistries.ENVIRONMENT_ATTRIBUTE. */
    public static void bootstrap() {
    }

    private static <V> EnvironmentAttribute<V> register(String id, AttributeType<V> type, V defaultValue, AttributeRange<V> range) {
        EnvironmentAttribute.Builder<V> builder = EnvironmentAttribute.builder(type).defaultValue(defaultValue);
        if (range != null) builder.valueRange(range);
        return Registry.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, Identifier.withDefaultNamespace(id), builder.build());
    }
}
