package net.neoforged.neoforge.network.handling;

/** Stand-in for NeoForge's IPayloadHandler: only what genesis_horizon and its core call. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
