package net.minecraft.world.level;

/** Stand-in for Minecraft's MoonPhase: the eight phases from full moon on, one per day. */
public enum MoonPhase {
    FULL_MOON, WANING_GIBBOUS, THIRD_QUARTER, WANING_CRESCENT, NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS;

    public int index() {
        return ordinal();
    }

    public static MoonPhase ofDay(long day) {
        return values()[(int) Math.floorMod(day, 8L)];
    }
}
