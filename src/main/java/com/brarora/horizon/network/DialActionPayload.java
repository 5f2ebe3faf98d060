/*
 * Carries one dial command over the network as an Action constant plus one integer argument,
 * written as the constant's ordinal followed by a variable-length int. The enum's ordinal doubles
 * as its wire id, and each constant's serialized name is the lower-case string it is constructed
 * with.
 */
package com.brarora.horizon.network;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

public record DialActionPayload(Action action, int value) implements CustomPacketPayload {

    public static final Type<DialActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("genesis_horizon", "dial_action"));

    /**
     * Field order is fixed: the action id is written and read first, then the value, so sender and
     * receiver must both use this codec.
     */
    public static final StreamCodec<ByteBuf, DialActionPayload> STREAM_CODEC = StreamCodec.composite(
            Action.STREAM_CODEC, DialActionPayload::action,
            ByteBufCodecs.VAR_INT, DialActionPayload::value,
            DialActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public enum Action implements StringRepresentable {
        SET_DAY_PHASE("set_day_phase"),
        SHIFT_DAYS("shift_days"),
        SET_SEASON("set_season"),
        SET_WEATHER("set_weather"),
        RELEASE_WEATHER("release_weather"),
        SET_TIME_OF_DAY("set_time_of_day"),
        SHIFT_MONTHS("shift_months"),
        SHIFT_YEARS("shift_years"),
        SET_PRECIPITATION("set_precipitation"),
        SET_WIND("set_wind"),
        SET_DAY_LENGTH("set_day_length"),
        RESET_CALENDAR("reset_calendar"),
        START_SANDSTORM("start_sandstorm"),
        STOP_SANDSTORM("stop_sandstorm"),
        ROLL_WEATHER("roll_weather");

        /**
         * Ids map to constants by ordinal with clamping, so a received id below 0 decodes to
         * SET_DAY_PHASE and one above 14 decodes to ROLL_WEATHER instead of failing. Reordering or
         * inserting constants changes which action each id means.
         */
        private static final IntFunction<Action> BY_ID = ByIdMap.continuous(Action::ordinal, values(), ByIdMap.OutOfBoundsStrategy.CLAMP);
        public static final StreamCodec<ByteBuf, Action> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, Action::ordinal);

        private final String name;

        Action(final String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }
}
