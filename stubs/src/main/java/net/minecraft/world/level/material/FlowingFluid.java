package net.minecraft.world.level.material;

/** Stand-in for Minecraft's FlowingFluid (water and lava, source or flowing): only what genesis_horizon and its core call. */
public class FlowingFluid extends Fluid {
    private final boolean source;
    FlowingFluid other;

    FlowingFluid(boolean source) {
        this.source = source;
    }

    public FlowingFluid getSource() {
        return source ? this : other;
    }

    public FlowingFluid getFlowing() {
        return source ? other : this;
    }

    /**
     * Both overloads ignore falling, which Minecraft keeps as a property of the returned state.
     */
    public FluidState getSource(boolean falling) {
        return new FluidState(getSource(), 8);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(getFlowing(), amount);
    }

    @Override
    public FluidState defaultFluidState() {
        return source ? getSource(false) : getFlowing(7, false);
    }

    @Override
    public boolean isSource(FluidState state) {
        return source;
    }
}
