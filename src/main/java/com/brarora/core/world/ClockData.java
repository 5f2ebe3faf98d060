package com.brarora.core.world;

import com.brarora.core.calendar.GenesisCalendar;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/** The Genesis clock as saved with the world: its tick count and any calendar override. */
final class ClockData extends SavedData {
    private static final Codec<ClockData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("ticks").forGetter(data -> data.ticks),
            GenesisCalendar.CODEC.optionalFieldOf("calendar").forGetter(data -> Optional.ofNullable(data.override)))
            .apply(instance, (ticks, calendar) -> new ClockData(ticks, calendar.orElse(null))));

    static final SavedDataType<ClockData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("genesis_core", "clock"), ClockData::new, CODEC);

    long ticks;
    @Nullable GenesisCalendar override;

    /** A new world starts at sunrise on the first day of the year. */
    private ClockData() {
        this(GenesisCalendar.DEFAULT.ticksPerDay() / 4, null);
    }

    private ClockData(long ticks, @Nullable GenesisCalendar override) {
        this.ticks = Math.max(0L, ticks);
        this.override = override;
    }
}
