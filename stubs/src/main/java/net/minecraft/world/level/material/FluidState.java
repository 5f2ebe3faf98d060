package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/** Stand-in for Minecraft's FluidState: a fluid and its amount (8 for a source, less as it spreads). */
public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.builtInRegistryHolder().is(tag);
    }

    /** The surface height within the block: full under more of the same fluid, else the amount in ninths. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        Fluid above = level.getFluidState(pos.above()).getType();
        boolean same = type instanceof FlowingFluid f && above instanceof FlowingFluid g && f.getSource() == g.getSource();
        return same ? 1.0F : amount / 9.0F;
    }
}
