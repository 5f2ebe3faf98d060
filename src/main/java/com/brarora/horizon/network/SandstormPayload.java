/*
 * Network payload carrying sandstorm strength and approach as integers 0..255. quantise turns a
 * fraction into that range, and the two fraction methods turn the received integers back into
 * 0..1.
 */
package com.brarora.horizon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The constructor does not range-check; the byte cast on write keeps only the low eight bits, so a
 * strength of 300 is received as 44.
 */
public record SandstormPayload(int strength, int approach) implements CustomPacketPayload {

    public static final Type<SandstormPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("genesis_horizon", "sandstorm"));

    // Both values travel as single bytes and are read back as unsigned 0..255.
    public static final StreamCodec<ByteBuf, SandstormPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, payload -> (byte) payload.strength(),
            ByteBufCodecs.BYTE, payload -> (byte) payload.approach(),
            (strength, approach) -> new SandstormPayload(strength & 0xFF, approach & 0xFF));

    /**
     * Clamps to 0..1, then scales and rounds to the nearest step: 0.5 gives 127.5, which rounds to
     * 128, and -2 or 3 give 0 or 255. strengthFraction then returns 128 / 255, about 0.502, not
     * exactly 0.5.
     */
    public static int quantise(float value) {
        return Math.round(Mth.clamp(value, 0.0F, 1.0F) * 255.0F);
    }

    public float strengthFraction() {
        return this.strength / 255.0F;
    }

    public float approachFraction() {
        return this.approach / 255.0F;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
