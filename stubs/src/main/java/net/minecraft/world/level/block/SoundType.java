package net.minecraft.world.level.block;

/** Stand-in for Minecraft's SoundType: only what genesis_horizon and its core call. */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType WET_GRASS = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType SAND = new SoundType();

    private SoundType() {
    }
}
