package com.brarora.horizon.client.palette;

import com.brarora.horizon.sky.HorizonAttributes;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributes;

import org.jspecify.annotations.Nullable;

/**
 * Every value the palette edits, and the control each one is edited with. The declaration order
 * is the order {@link #EDITABLE} lists the fields in.
 */
public enum PaletteField {
    /**
     * Vanilla attributes sit behind a supplier, so each is looked up only when attribute() is
     * called, not when this enum initialises.
     */
    SKY_COLOR("sky_color", Kind.TINT, Group.AIR, () -> EnvironmentAttributes.SKY_COLOR),
    FOG_COLOR("fog_color", Kind.TINT, Group.AIR, () -> EnvironmentAttributes.FOG_COLOR),
    FOG_START("fog_start_distance", Group.AIR, 0f, 128f, 0.5f, () -> EnvironmentAttributes.FOG_START_DISTANCE),
    FOG_END("fog_end_distance", Group.AIR, 16f, 1024f, 1f, () -> EnvironmentAttributes.FOG_END_DISTANCE),
    /** Saved with the profile, but not shown in the editor. */
    SKY_FOG_END("sky_fog_end_distance", Group.HIDDEN, 16f, 1024f, 1f, () -> EnvironmentAttributes.SKY_FOG_END_DISTANCE),

    MIST_DENSITY("mist_density", Group.SUSPENDED, 0f, 2f, 0.01f, HorizonAttributes.MIST_DENSITY),
    MIST_COLOR("mist_color", Kind.COLOUR, Group.SUSPENDED, HorizonAttributes.MIST_COLOR),
    AMBIENT_DENSITY("ambient_density", Group.SUSPENDED, 0f, 3f, 0.05f, HorizonAttributes.AMBIENT_DENSITY),

    CLOUD_HEIGHT("cloud_height", Group.CLOUD, 96f, 320f, 1f, () -> EnvironmentAttributes.CLOUD_HEIGHT),
    CLOUD_COLOR("cloud_color", Kind.TINT, Group.CLOUD, () -> EnvironmentAttributes.CLOUD_COLOR),

    WATER_FOG_COLOR("water_fog_color", Kind.TINT, Group.WATER, () -> EnvironmentAttributes.WATER_FOG_COLOR),
    WATER_FOG_END("water_fog_end_distance", Group.WATER, 4f, 192f, 1f, () -> EnvironmentAttributes.WATER_FOG_END_DISTANCE),

    BAND_COLOR("horizon_band_color", Kind.BAND, Group.BAND, HorizonAttributes.HORIZON_BAND_COLOR),

    /** The lines of the profile's haze ramp, which have no attribute of their own. */
    HAZE_COLOR("color", Kind.COLOUR, Group.HAZE, null),
    HAZE_STRENGTH("strength", Group.HAZE, 0f, 1f, 0.01f, null),
    HAZE_BOTTOM_Y("bottom_y", Group.HAZE, -64f, 320f, 1f, null),
    HAZE_MIDDLE_Y("middle_y", Group.HAZE, -64f, 320f, 1f, null),
    HAZE_MIDDLE_STRENGTH("middle_strength", Group.HAZE, 0f, 1f, 0.01f, null),
    HAZE_TOP_Y("top_y", Group.HAZE, -64f, 320f, 1f, null),
    HAZE_FOG_PULL("fog_pull", Group.HAZE, 0f, 1f, 0.01f, null);

    /** How the control edits the value; it also tells a colour from a straight magnitude. */
    public enum Kind {
        /** A colour with a strength carried in its alpha. */
        TINT,
        /** A colour on its own, with no alpha. */
        COLOUR,
        /** The horizon band's colour, edited like a tint. */
        BAND,
        /** A straight magnitude, edited as a decimal in a given range. */
        NUMBER
    }

    /**
     * Where a field is laid out, so related controls sit together. {@link #HIDDEN} is saved but
     * left out of {@link #EDITABLE}.
     */
    public enum Group {
        /** The sky and the distance fog. */
        AIR,
        /** The suspended mist and ambient density. */
        SUSPENDED,
        /** The horizon band. */
        BAND,
        /** The clouds. */
        CLOUD,
        /** The underwater fog. */
        WATER,
        /** The profile's haze ramp. */
        HAZE,
        /** Saved on the profile but not shown. */
        HIDDEN
    }

    private final String key;
    private final Kind kind;
    private final Group group;
    private final float min;
    private final float max;
    private final float step;
    private final @Nullable Supplier<? extends EnvironmentAttribute<?>> attribute;

    PaletteField(String key, Kind kind, Group group,
            @Nullable Supplier<? extends EnvironmentAttribute<?>> attribute) {
        // Colour fields get a nominal 0..1 range in 0.01 steps.
        this(key, kind, group, 0f, 1f, 0.01f, attribute);
    }

    PaletteField(String key, Group group, float min, float max, float step,
            @Nullable Supplier<? extends EnvironmentAttribute<?>> attribute) {
        this(key, Kind.NUMBER, group, min, max, step, attribute);
    }

    PaletteField(String key, Kind kind, Group group, float min, float max, float step,
            @Nullable Supplier<? extends EnvironmentAttribute<?>> attribute) {
        this.key = key;
        this.kind = kind;
        this.group = group;
        this.min = min;
        this.max = max;
        this.step = step;
        this.attribute = attribute;
    }

    /** The field's key. */
    public String key() {
        return key;
    }

    public Kind kind() {
        return kind;
    }

    /** Where this field is laid out. */
    public Group group() {
        return group;
    }

    /** Whether this field is one of the haze ramp's lines. */
    public boolean isHaze() {
        return group == Group.HAZE;
    }

    /** Whether it is a colour rather than a magnitude. */
    public boolean isColour() {
        // BAND counts as a colour as well as TINT and COLOUR.
        return kind != Kind.NUMBER;
    }

    /** Whether it is a colour with a strength, so it is kept in ARGB and its alpha carries along. */
    public boolean hasStrength() {
        return kind == Kind.TINT || kind == Kind.BAND;
    }

    /** The attribute behind the field, or {@code null} where a field has none (the haze ramp). */
    public @Nullable EnvironmentAttribute<?> attribute() {
        return attribute == null ? null : attribute.get();
    }

    public float minimum() {
        return min;
    }

    public float maximum() {
        return max;
    }

    public float step() {
        return step;
    }

    /** Snaps a value to the field's step and holds it to its range. */
    public float clamp(float value) {
        // Snapping counts steps from zero, not from min, and the clamp comes after so a snap that
        // overshoots lands back in range. With FOG_START (step 0.5), 3.3 becomes 3.5 and 200
        // becomes 128. A step of zero or less skips snapping.
        float snapped = step <= 0f ? value : Math.round(value / step) * step;
        return Mth.clamp(snapped, min, max);
    }

    /** Where a value sits along the slider's 0..1 travel; a degenerate range gives 0. */
    public double toSlider(float value) {
        // With FOG_END (16..1024), 520 gives (520 - 16) / 1008 = 0.5. Values outside the range are
        // held to 0 or 1.
        return max <= min ? 0d : Mth.clamp((value - min) / (max - min), 0f, 1f);
    }

    /** The slider's position mapped back to a value, snapped and held. */
    public float fromSlider(double position) {
        // The position is held to 0..1 before mapping. With CLOUD_HEIGHT (96..320), 0.5 gives 208,
        // then it is snapped to the step.
        return clamp((float) (min + (max - min) * Mth.clamp(position, 0d, 1d)));
    }

    /** The translation key of the field's label. */
    public String translationKey() {
        // This is built from the constant's name, not from key, so renaming a constant changes its
        // label key. HAZE_COLOR gives "...field.haze_color".
        return "gui.genesis_horizon.palette.field." + name().toLowerCase(Locale.ROOT);
    }

    /** Every field not in {@link Group#HIDDEN}, in declaration order. */
    public static final List<PaletteField> EDITABLE = Arrays.stream(values())
            .filter(field -> field.group != Group.HIDDEN).toList();
}
