package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for NeoForge's NetworkRegistry: the registered payloads per direction. Delivering a payload encodes it
 * with its StreamCodec into a ByteBuf, decodes it again and hands the copy to the receiving side's handler.
 */
public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        void deliver(CustomPacketPayload payload, Player receiver) {
            ByteBuf buf = Unpooled.buffer();
            @SuppressWarnings("unchecked") T typed = (T) payload;
            codec.encode(buf, typed);
            T copy = codec.decode(buf);
            handler.handle(copy, () -> receiver);
        }
    }

    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();
    private static @Nullable ServerPlayer serverPlayer;
    private static @Nullable Player clientPlayer;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec,
                                                         IPayloadHandler<T> handler, boolean toClient) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Registration<>(codec, handler));
    }

    /** The host joins the one client: its player and the server's player for it (nulls: no client, payloads to clients are dropped). */
    public static void setClient(@Nullable ServerPlayer server, @Nullable Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    /** One machine: every connection knows every registered channel. */
    public static boolean hasChannel(Object connection, Identifier id) {
        return TO_CLIENT.containsKey(id) || TO_SERVER.containsKey(id);
    }

    /** To the client of that player, or (null) to every client. */
    public static void sendToClient(@Nullable ServerPlayer player, CustomPacketPayload payload) {
        if (clientPlayer != null && (player == null || player == serverPlayer)) deliver(TO_CLIENT, payload, clientPlayer);
    }

    /** For ClientPacketDistributor: from the one client to the server, as the server's player for it. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (serverPlayer != null) deliver(TO_SERVER, payload, serverPlayer);
    }

    private static void deliver(Map<Identifier, Registration<?>> side, CustomPacketPayload payload, Player receiver) {
        Registration<?> registration = side.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        registration.deliver(payload, receiver);
    }
}
