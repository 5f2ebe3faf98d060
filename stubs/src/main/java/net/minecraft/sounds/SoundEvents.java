package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SoundEvents: the vanilla sounds genesis_horizon names. */
public final class SoundEvents {
    public static final SoundEvent COMPARATOR_CLICK = create("block.comparator.click");
    public static final SoundEvent GLASS_BREAK = create("block.glass.break");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = create("entity.lightning_bolt.thunder");
    public static final SoundEvent STONE_HIT = create("block.stone.hit");
    public static final SoundEvent WEATHER_RAIN = create("weather.rain");
    public static final SoundEvent WEATHER_RAIN_ABOVE = create("weather.rain.above");

    private SoundEvents() {
    }

    /**
     * Only builds it; the game's constants are also registered as sound events.
     */
    private static SoundEvent create(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
