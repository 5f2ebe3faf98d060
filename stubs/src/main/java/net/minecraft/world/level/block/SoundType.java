package net.minecraft.world.level.block;

/** Stand-in for Minecraft's SoundType: only what genesis_horizon and its core call. */
public final class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType WET_GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType CROP = new SoundType(1.0F, 1.0F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
    public static final SoundType SAND = new SoundType(1.0F, 1.0F);
    public static final SoundType SNOW = new SoundType(1.0F, 1.0F);
    public static final SoundType POWDER_SNOW = new SoundType(1.0F, 1.0F);
    public static final SoundType MUD = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
