package com.brarora.horizon.client.palette;

import com.brarora.horizon.sky.SkyProfile;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.attribute.modifier.AttributeModifier;
import net.minecraft.world.attribute.modifier.ColorModifier;

import org.jspecify.annotations.Nullable;

/**
 * One profile on the palette.
 * <p>
 * Built from the profile as the pack shipped it, so an override can be
 * written back with its {@linkplain SkyProfile.Haze haze} and its matching
 * settings intact.
 */
public final class PaletteEntry {

    /** The profile this entry shadows. Everything an entry does not carry comes from it. */
    private final SkyProfile source;
    /** Current working value per field, indexed by {@link PaletteField#ordinal()}. */
    private final @Nullable Object[] values;
    /** The values as the pack shipped them. Never changes after construction. */
    private final @Nullable Object[] original;
    /** The values as last saved to disk. Seeded from {@link #original}, advanced by {@link #markSaved}. */
    private @Nullable Object[] saved;

    public PaletteEntry(SkyProfile source) {
        this.source = source;
        // One slot per PaletteField by ordinal. Null means the profile does not set the field.
        this.values = new Object[PaletteField.values().length];
        for (PaletteField field : PaletteField.values()) {
            values[field.ordinal()] = read(source, field);
        }
        // Shallow copies. Later writes only replace slots and never change the objects in them.
        this.original = values.clone();
        this.saved = values.clone();
    }

    /** Pull one field's value out of the profile, or null if the profile does not set it. */
    private static @Nullable Object read(SkyProfile profile, PaletteField field) {
        if (field.isHaze()) {
            // A profile without haze reads every haze field as unset.
            return profile.haze().map(haze -> readHaze(haze, field)).orElse(null);
        }
        EnvironmentAttribute<?> attribute = field.attribute();
        if (attribute == null) {
            return null;
        }
        EnvironmentAttributeMap.Entry<?, ?> entry = profile.attributes().get(cast(attribute));
        return entry == null ? null : entry.argument();
    }

    private static @Nullable Object readHaze(SkyProfile.Haze haze, PaletteField field) {
        return switch (field) {
            case HAZE_COLOR -> haze.color();
            case HAZE_STRENGTH -> haze.strength();
            case HAZE_BOTTOM_Y -> haze.bottomY();
            // An absent middle height reads as unset, so has() is false for it.
            case HAZE_MIDDLE_Y -> haze.middleY().orElse(null);
            case HAZE_MIDDLE_STRENGTH -> haze.middleStrength();
            case HAZE_TOP_Y -> haze.topY();
            case HAZE_FOG_PULL -> haze.fogPull();
            default -> null;
        };
    }

    public SkyProfile source() {
        return source;
    }

    /** Whether this profile sets the field at all. */
    public boolean has(PaletteField field) {
        return values[field.ordinal()] != null;
    }

    /** Whether any field differs from what the pack shipped. */
    public boolean isEdited() {
        for (int i = 0; i < values.length; i++) {
            // Equality per slot, so setting a field back to its shipped value ends its edit.
            if (!java.util.Objects.equals(values[i], original[i])) {
                return true;
            }
        }
        return false;
    }

    /** Whether this carries a change that {@link GenesisPalette#save} has not written yet. */
    public boolean isUnsaved() {
        for (int i = 0; i < values.length; i++) {
            if (!java.util.Objects.equals(values[i], saved[i])) {
                return true;
            }
        }
        return false;
    }

    /** Whether one field differs from what the pack shipped. */
    public boolean isEdited(PaletteField field) {
        return !java.util.Objects.equals(values[field.ordinal()], original[field.ordinal()]);
    }

    /** This working table is on disk. Called once {@link GenesisPalette#save} has written it. */
    public void markSaved() {
        saved = values.clone();
    }

    /**
     * The set fields that differ from the shipped profile, and only those.
     */
    public Map<PaletteField, Object> delta() {
        Map<PaletteField, Object> delta = new EnumMap<>(PaletteField.class);
        for (PaletteField field : PaletteField.values()) {
            Object value = values[field.ordinal()];
            // A cleared field is null and never appears in the delta, although isEdited counts the
            // clear as a change.
            if (value != null && !java.util.Objects.equals(value, original[field.ordinal()])) {
                delta.put(field, value);
            }
        }
        return delta;
    }

    /**
     * Set a field from a stored value. A value for a field the profile does
     * not set, or of the wrong type, is dropped.
     */
    public void setRaw(PaletteField field, Object value) {
        // A field the shipped profile does not set stays unset, whatever is stored for it.
        if (original[field.ordinal()] == null) {
            return;
        }
        // Colours without a strength are forced opaque and numbers are clamped to the field's
        // range. Any other type is ignored.
        if (field.isColour() && value instanceof Integer packed) {
            values[field.ordinal()] = field.hasStrength() ? packed : ARGB.opaque(packed);
        } else if (!field.isColour() && value instanceof Float number) {
            values[field.ordinal()] = field.clamp(number);
        }
    }

    /** Drop every change for this profile and go back to what the pack shipped. */
    public void revert() {
        // Copies into the existing array. The saved copy is untouched, so isUnsaved is true after
        // a revert whenever the saved values differed from the shipped ones.
        System.arraycopy(original, 0, values, 0, values.length);
    }

    /** The field's colour, made opaque unless the field carries a strength; {@code fallback} when unset. */
    public int colour(PaletteField field, int fallback) {
        Object value = values[field.ordinal()];
        if (value instanceof Integer packed) {
            // For fields with a strength the alpha is the strength, so it is kept as stored.
            return field.hasStrength() ? packed : ARGB.opaque(packed);
        }
        return fallback;
    }

    /** The field's number, or {@code fallback} when it is not set. */
    public float number(PaletteField field, float fallback) {
        Object value = values[field.ordinal()];
        return value instanceof Float number ? number : fallback;
    }

    public void setColour(PaletteField field, int packed) {
        this.values[field.ordinal()] = field.hasStrength() ? packed : ARGB.opaque(packed);
    }

    public void setNumber(PaletteField field, float value) {
        this.values[field.ordinal()] = field.clamp(value);
        // Editing FOG_END also moves SKY_FOG_END, but only when that is set, clamped to
        // SKY_FOG_END's own range.
        if (field == PaletteField.FOG_END && values[PaletteField.SKY_FOG_END.ordinal()] != null) {
            values[PaletteField.SKY_FOG_END.ordinal()] = PaletteField.SKY_FOG_END.clamp(value);
        }
    }

    /** Delete one field's value. */
    public void clear(PaletteField field) {
        values[field.ordinal()] = null;
    }

    /** Take one field's full value from another profile, wholesale. */
    public void copyFrom(PaletteEntry other, PaletteField field) {
        // Copies nulls too, so taking an unset field from the other profile clears it here. Unlike
        // setRaw, this can set a field the shipped profile lacks. FOG_END brings SKY_FOG_END along
        // the same way.
        values[field.ordinal()] = other.values[field.ordinal()];
        if (field == PaletteField.FOG_END) {
            values[PaletteField.SKY_FOG_END.ordinal()] = other.values[PaletteField.SKY_FOG_END.ordinal()];
        }
    }

    /**
     * The profile, now carrying the working values.
     * <p>
     * Keeps the source's biomes, seasons, time, weather, height, sky, strength
     * and priority, and the attributes no field covers; every set attribute
     * field is written from the working table.
     */
    public SkyProfile toProfile() {
        EnvironmentAttributeMap.Builder attributes = EnvironmentAttributeMap.builder();
        // Attributes of the source that no field covers are carried over as the source sets them.
        for (EnvironmentAttribute<?> attribute : source.attributes().keySet()) {
            if (Arrays.stream(PaletteField.values()).noneMatch(field -> field.attribute() == attribute)) {
                carry(attributes, cast(attribute), source.attributes().get(cast(attribute)));
            }
        }
        for (PaletteField field : PaletteField.values()) {
            // Haze fields are built separately in haze().
            if (field.isHaze()) {
                continue;
            }
            EnvironmentAttribute<?> attribute = field.attribute();
            Object value = values[field.ordinal()];
            // Fields left unset are not in the result.
            if (attribute != null && value != null) {
                put(attributes, attribute, field, value);
            }
        }
        return new SkyProfile(
                source.biomes(),
                source.seasons(),
                source.time(),
                source.weather(),
                source.y(),
                source.sky(),
                source.strength(),
                source.priority(),
                attributes.build(),
                haze());
    }

    private java.util.Optional<SkyProfile.Haze> haze() {
        // With the colour cleared, edits to the other haze fields are not applied either.
        if (source.haze().isEmpty() || values[PaletteField.HAZE_COLOR.ordinal()] == null) {
            // No haze, or its colour cleared: keep the source's haze as it is.
            return source.haze();
        }
        SkyProfile.Haze was = source.haze().get();
        float bottom = number(PaletteField.HAZE_BOTTOM_Y, was.bottomY());
        float top = number(PaletteField.HAZE_TOP_Y, was.topY());
        Object middle = values[PaletteField.HAZE_MIDDLE_Y.ordinal()];
        // The middle is kept only while the band is not inverted, clamped inside it.
        java.util.Optional<Float> held = middle instanceof Float value && top > bottom
                ? java.util.Optional.of(Mth.clamp(value, bottom + 0.5F, top - 0.5F))
                : java.util.Optional.empty();
        return java.util.Optional.of(new SkyProfile.Haze(
                colour(PaletteField.HAZE_COLOR, was.color()),
                number(PaletteField.HAZE_STRENGTH, was.strength()),
                bottom,
                held,
                number(PaletteField.HAZE_MIDDLE_STRENGTH, was.middleStrength()),
                Math.max(top, bottom + 1.0F),
                number(PaletteField.HAZE_FOG_PULL, was.fogPull())));
    }

    /**
     * Apply one value to the builder: tints alpha-blend, everything else
     * overrides.
     */
    @SuppressWarnings("unchecked")
    private static <Value> void put(
            EnvironmentAttributeMap.Builder builder,
            EnvironmentAttribute<?> attribute,
            PaletteField field,
            Object value) {
        EnvironmentAttribute<Value> typed = (EnvironmentAttribute<Value>) attribute;
        // A tint value must be an Integer, or the cast throws ClassCastException.
        if (field.kind() == PaletteField.Kind.TINT) {
            builder.modify((EnvironmentAttribute<Integer>) attribute, ColorModifier.ALPHA_BLEND, (Integer) value);
            return;
        }
        builder.modify(typed, AttributeModifier.override(), (Value) value);
    }

    /** One source entry into the builder, with its own modifier and argument. */
    private static <Value, Argument> void carry(
            EnvironmentAttributeMap.Builder builder,
            EnvironmentAttribute<Value> attribute,
            EnvironmentAttributeMap.Entry<Value, Argument> entry) {
        builder.modify(attribute, entry.modifier(), entry.argument());
    }

    /** Pins the attribute's wildcard type so it can be looked up. */
    @SuppressWarnings("unchecked")
    private static <Value> EnvironmentAttribute<Value> cast(EnvironmentAttribute<?> attribute) {
        // Unchecked: only the generic type changes, with no runtime check.
        return (EnvironmentAttribute<Value>) attribute;
    }

    /** The sky colour attribute. */
    public static EnvironmentAttribute<Integer> skyColour() {
        return EnvironmentAttributes.SKY_COLOR;
    }
}
