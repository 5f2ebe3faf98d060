/*
 * Network payload holding a start tick and an end tick, both written as variable-length longs so
 * small tick counts take fewer bytes.
 */
package com.brarora.horizon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RainbowPayload(long startTick, long endTick) implements CustomPacketPayload {

    public static final Type<RainbowPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("genesis_horizon", "rainbow"));

    public static final StreamCodec<ByteBuf, RainbowPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, RainbowPayload::startTick,
            ByteBufCodecs.VAR_LONG, RainbowPayload::endTick,
            RainbowPayload::new);

    /**
     * Both ticks are zero, so each var-long takes one byte and the whole payload takes two.
     */
    public static RainbowPayload none() {
        return new RainbowPayload(0L, 0L);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
