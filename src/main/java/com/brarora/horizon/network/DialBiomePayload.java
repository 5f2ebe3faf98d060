/*
 * Network payload whose only content is a biome identifier, encoded with the identifier's own
 * stream codec under the dial_biome type.
 */
package com.brarora.horizon.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DialBiomePayload(Identifier biome) implements CustomPacketPayload {
    public static final Type<DialBiomePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("genesis_horizon", "dial_biome"));

    /**
     * A single-field composite: the identifier is read back and handed to the record constructor.
     */
    public static final StreamCodec<ByteBuf, DialBiomePayload> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, DialBiomePayload::biome,
            DialBiomePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
