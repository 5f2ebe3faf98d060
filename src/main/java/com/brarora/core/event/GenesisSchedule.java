package com.brarora.core.event;

import com.brarora.core.GenesisCore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Events dated on the Genesis clock. Each server keeps its queue with the world; when the clock
 * reaches an event's tick it is handed, with its data, to the handler of its type (in the
 * overworld). Events of a type with no handler are dropped when due.
 */
public final class GenesisSchedule {
    private static final Map<Identifier, BiConsumer<ServerLevel, CompoundTag>> HANDLERS = new ConcurrentHashMap<>();

    /** A server's queue, in due order; events due at the same tick keep the order they came in. */
    public static final class Queue extends SavedData {
        static final SavedDataType<Queue> TYPE = new SavedDataType<>(
                Identifier.fromNamespaceAndPath("genesis_core", "schedule"),
                Queue::new,
                ScheduledGenesisEvent.CODEC.listOf().xmap(Queue::new, queue -> queue.events));

        private final List<ScheduledGenesisEvent> events = new ArrayList<>();

        private Queue() {}

        private Queue(List<ScheduledGenesisEvent> saved) {
            events.addAll(saved);
            events.sort(Comparator.comparingLong(ScheduledGenesisEvent::targetTick));
        }

        private void add(ScheduledGenesisEvent event) {
            int at = events.size();
            while (at > 0 && events.get(at - 1).targetTick() > event.targetTick()) at--;
            events.add(at, event);
            setDirty();
        }

        /** A copy of the queue, in due order. */
        public synchronized List<ScheduledGenesisEvent> snapshot() {
            return List.copyOf(events);
        }
    }

    private GenesisSchedule() {}

    /** Sets the handler for events of {@code type}, replacing any earlier one. */
    public static void handle(Identifier type, BiConsumer<ServerLevel, CompoundTag> handler) {
        HANDLERS.put(type, handler);
    }

    public static void schedule(MinecraftServer server, long tick, Identifier type, @Nullable CompoundTag data) {
        Queue queue = queue(server);
        synchronized (queue) {
            queue.add(new ScheduledGenesisEvent(type, tick, data == null ? new CompoundTag() : data));
        }
    }

    /** Schedules the event unless one of the same type is already queued. */
    public static void scheduleUnique(MinecraftServer server, long tick, Identifier type, @Nullable CompoundTag data) {
        Queue queue = queue(server);
        synchronized (queue) {
            if (queue.events.stream().noneMatch(event -> event.type().equals(type))) {
                schedule(server, tick, type, data);
            }
        }
    }

    /** Removes every queued event of {@code type}. */
    public static void cancel(MinecraftServer server, Identifier type) {
        Queue queue = queue(server);
        synchronized (queue) {
            if (queue.events.removeIf(event -> event.type().equals(type))) queue.setDirty();
        }
    }

    /** Keeps every queued event on the same day and time of day when the day's length changes. */
    public static void rescale(MinecraftServer server, int oldTicksPerDay, int newTicksPerDay) {
        Queue queue = queue(server);
        synchronized (queue) {
            queue.events.replaceAll(event -> new ScheduledGenesisEvent(event.type(),
                    Math.round(event.targetTick() / (double) oldTicksPerDay * newTicksPerDay), event.data()));
            queue.setDirty();
        }
    }

    public static Queue queue(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(Queue.TYPE);
    }

    /** Hands every event due at or before {@code now} to its handler. */
    public static void runDue(MinecraftServer server, long now) {
        Queue queue = queue(server);
        List<ScheduledGenesisEvent> due = new ArrayList<>();
        synchronized (queue) {
            while (!queue.events.isEmpty() && queue.events.getFirst().targetTick() <= now) {
                due.add(queue.events.removeFirst());
                queue.setDirty();
            }
        }
        for (ScheduledGenesisEvent event : due) {
            BiConsumer<ServerLevel, CompoundTag> handler = HANDLERS.get(event.type());
            if (handler == null) {
                GenesisCore.LOGGER.debug("No handler for scheduled event {}; dropped", event.type());
                continue;
            }
            try {
                handler.accept(server.overworld(), event.data());
            } catch (RuntimeException e) {
                GenesisCore.LOGGER.error("Scheduled event {} failed", event.type(), e);
            }
        }
    }
}
