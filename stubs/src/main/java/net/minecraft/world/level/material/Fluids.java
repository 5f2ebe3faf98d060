package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Fluids: only what genesis_horizon and its core call. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    /**
     * Water and lava are plain FlowingFluid objects linked by pair(), not Minecraft's WaterFluid
     * and LavaFluid subclasses.
     */
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = register("water", pair(new FlowingFluid(true), FLOWING_WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = register("lava", pair(new FlowingFluid(true), FLOWING_LAVA));

    private Fluids() {
    }

    private static FlowingFluid pair(FlowingFluid source, FlowingFluid flowing) {
        source.other = flowing;
        flowing.other = source;
        return source;
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
