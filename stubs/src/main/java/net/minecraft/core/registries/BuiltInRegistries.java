package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;

/** Stand-in for Minecraft's BuiltInRegistries: the static registries, also listed in REGISTRY by key. */
public final class BuiltInRegistries {
    /**
     * Only the seven registries added below are listed here, so getValue on REGISTRY gives null
     * for any other built-in key, unlike the game's full set.
     */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = add(Registries.BLOCK);
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<Fluid> FLUID = add(Registries.FLUID);
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final Registry<Feature<?>> FEATURE = add(Registries.FEATURE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final Registry<EnvironmentAttribute<?>> ENVIRONMENT_ATTRIBUTE = add(Registries.ENVIRONMENT_ATTRIBUTE);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(ResourceKey.create(REGISTRY.key(), key.identifier()), registry);
        return registry;
    }
}
