package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in for Minecraft's Fluid: only what genesis_horizon and its core call. */
public class Fluid {
    private final FluidState defaultState = new FluidState(this, 0);

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSource(FluidState state) {
        return false;
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }
}
