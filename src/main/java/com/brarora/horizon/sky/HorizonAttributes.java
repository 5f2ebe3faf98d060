/*
 * Declares six environment attributes under the "genesis_horizon" namespace through one deferred
 * register, which builds each attribute from its supplier only when registration runs. All six are
 * spatially interpolated and syncable. The float attributes carry a value range, while the colour
 * attributes set only a default. The holders resolve only after register has attached the deferred
 * register to the mod event bus and the registry event has run.
 */
package com.brarora.horizon.sky;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.attribute.AttributeRange;
import net.minecraft.world.attribute.AttributeTypes;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The {@link EnvironmentAttribute}s this mod registers for its sky
 * profiles to set.
 */
public final class HorizonAttributes {

    /**
     * Every attribute below is queued on this one register, so a single call to register covers
     * all of them.
     */
    private static final DeferredRegister<EnvironmentAttribute<?>> ATTRIBUTES =
            DeferredRegister.create(Registries.ENVIRONMENT_ATTRIBUTE, "genesis_horizon");

    /**
     * Clamped to the unit range 0 to 1, and it defaults to 0, so any place no profile sets reads
     * as zero strength.
     */
    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Float>> AURORA_STRENGTH =
            ATTRIBUTES.register("visual/aurora_strength", () -> EnvironmentAttribute.builder(AttributeTypes.FLOAT)
                    .defaultValue(0.0F)
                    .valueRange(AttributeRange.UNIT_FLOAT)
                    .spatiallyInterpolated()
                    .syncable()
                    .build());

    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Integer>> AURORA_COLOR =
            ATTRIBUTES.register("visual/aurora_color", () -> EnvironmentAttribute.builder(AttributeTypes.RGB_COLOR)
                    .defaultValue(0x3DFF9E)
                    .spatiallyInterpolated()
                    .syncable()
                    .build());

    /**
     * Non-negative but unbounded above, unlike aurora strength; like it, it defaults to 0.
     */
    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Float>> MIST_DENSITY =
            ATTRIBUTES.register("visual/mist_density", () -> EnvironmentAttribute.builder(AttributeTypes.FLOAT)
                    .defaultValue(0.0F)
                    .valueRange(AttributeRange.NON_NEGATIVE_FLOAT)
                    .spatiallyInterpolated()
                    .syncable()
                    .build());

    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Integer>> MIST_COLOR =
            ATTRIBUTES.register("visual/mist_color", () -> EnvironmentAttribute.builder(AttributeTypes.RGB_COLOR)
                    .defaultValue(0xD4D8DC)
                    .spatiallyInterpolated()
                    .syncable()
                    .build());

    /**
     * Defaults to 1 rather than 0 like mist density, and its non-negative range still admits
     * values above 1.
     */
    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Float>> AMBIENT_DENSITY =
            ATTRIBUTES.register("visual/ambient_density", () -> EnvironmentAttribute.builder(AttributeTypes.FLOAT)
                    .defaultValue(1.0F)
                    .valueRange(AttributeRange.NON_NEGATIVE_FLOAT)
                    .spatiallyInterpolated()
                    .syncable()
                    .build());

    /** Defaults to fully transparent. */
    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Integer>> HORIZON_BAND_COLOR =
            ATTRIBUTES.register("visual/horizon_band_color", () -> EnvironmentAttribute.builder(AttributeTypes.ARGB_COLOR)
                    .defaultValue(0x00000000)
                    .spatiallyInterpolated()
                    .syncable()
                    .build());

    /**
     * Holds only static members and is never instantiated.
     */
    private HorizonAttributes() {}

    /**
     * Needs the mod event bus; the queued suppliers run only when the registry event fires on it.
     */
    public static void register(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
    }
}
