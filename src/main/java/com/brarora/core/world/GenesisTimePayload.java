/*
 * Sends one snapshot of the server clock to clients. write lays out the tick count, the calendar's
 * six whole-number fields, the season as a single byte and then five floats, and read takes them
 * back in exactly that order. The two methods must therefore change together. Any field added,
 * dropped or reordered on one side shifts every later value on the other.
 */
package com.brarora.core.world;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The server's clock, calendar, season and weather figures, as sent to clients. */
public record GenesisTimePayload(long ticks, GenesisCalendar calendar, Season season, float seasonProgress,
                                 float climateOffset, float intensity, float wind, float dryDays)
        implements CustomPacketPayload {

    public static final Type<GenesisTimePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("genesis_core", "time"));

    public static final StreamCodec<ByteBuf, GenesisTimePayload> STREAM_CODEC =
            StreamCodec.of(GenesisTimePayload::write, GenesisTimePayload::read);

    private static void write(ByteBuf buf, GenesisTimePayload payload) {
        GenesisCalendar calendar = payload.calendar;
        buf.writeLong(payload.ticks);
        // The six calendar values go out in the same order as the GenesisCalendar constructor's
        // arguments in read, which passes them positionally.
        buf.writeInt(calendar.ticksPerDay()).writeInt(calendar.secondsPerMinute()).writeInt(calendar.minutesPerHour())
                .writeInt(calendar.hoursPerDay()).writeInt(calendar.daysPerMonth()).writeInt(calendar.monthsPerYear());
        buf.writeByte(payload.season.ordinal());
        buf.writeFloat(payload.seasonProgress).writeFloat(payload.climateOffset)
                .writeFloat(payload.intensity).writeFloat(payload.wind).writeFloat(payload.dryDays);
    }

    private static GenesisTimePayload read(ByteBuf buf) {
        long ticks = buf.readLong();
        GenesisCalendar calendar = new GenesisCalendar(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt());
        // The byte is clamped to a valid index, so an out-of-range or negative value still gives a
        // season. For example, -1 reads as the first season.
        Season season = Season.valuesView()[Math.clamp(buf.readByte(), 0, Season.valuesView().length - 1)];
        // Java evaluates arguments left to right, so the five floats fill seasonProgress,
        // climateOffset, intensity, wind and dryDays in the order write put them.
        return new GenesisTimePayload(ticks, calendar, season, buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
