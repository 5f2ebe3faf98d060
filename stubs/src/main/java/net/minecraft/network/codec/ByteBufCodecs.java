package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Stand-in for Minecraft's ByteBufCodecs: codecs of plain values over netty buffers (var-ints are 7 bits a byte). */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buffer, value) -> buffer.writeByte(value), ByteBuf::readByte);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, buffer -> readVarLong(buffer, 10));
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buffer, value) -> writeVarLong(buffer, value & 0xFFFFFFFFL),
            buffer -> (int) readVarLong(buffer, 5));
    /**
     * No length limit is checked in this stub. The game's STRING_UTF8 rejects strings over 32767
     * characters on both write and read.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        byte[] bytes = new byte[VAR_INT.decode(buffer)];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return VAR_INT.map(byId::apply, toId::applyAsInt);
    }

    private static void writeVarLong(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf buffer, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buffer.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("Var-int longer than " + maxBytes + " bytes");
    }
}
