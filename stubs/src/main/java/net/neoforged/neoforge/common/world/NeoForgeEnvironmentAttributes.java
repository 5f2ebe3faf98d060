package net.neoforged.neoforge.common.world;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.AttributeTypes;
import net.minecraft.world.attribute.EnvironmentAttribute;

/** Stand-in for NeoForge's NeoForgeEnvironmentAttributes: which registered renderer draws the weather and the clouds. */
public final class NeoForgeEnvironmentAttributes {
    /** The default names no renderer, so vanilla's own drawing applies. */
    public static final Identifier NONE = Identifier.fromNamespaceAndPath("neoforge", "none");
    public static final EnvironmentAttribute<Identifier> CUSTOM_WEATHER_EFFECTS = register("visual/custom_weather_effects");
    public static final EnvironmentAttribute<Identifier> CUSTOM_CLOUDS = register("visual/custom_clouds");

    private NeoForgeEnvironmentAttributes() {
    }

    private static EnvironmentAttribute<Identifier> register(String path) {
        return Registry.register(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE, Identifier.fromNamespaceAndPath("neoforge", path),
                EnvironmentAttribute.builder(AttributeTypes.IDENTIFIER).defaultValue(NONE).build());
    }
}
