package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's DimensionDataStorage: SavedData kept in memory by id and, when the server has a
 * world folder, read from and written to {@code <folder>/<namespace>/<path>.json} through each type's codec.
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final @Nullable Path folder;

    public DimensionDataStorage(@Nullable Path folder) {
        this.folder = folder;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached == null && folder != null && Files.isRegularFile(file(type.id()))) {
            try {
                JsonElement json = JsonParser.parseString(Files.readString(file(type.id())));
                // A missing codec field or bad JSON throws here, where Minecraft logs the read
                // error and returns null as if no data existed.
                cached = type.codec().parse(JsonOps.INSTANCE, json).getOrThrow(IllegalStateException::new);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(type.id(), cached);
            types.put(type.id(), type);
        }
        return (T) cached;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    /** Writes every dirty entry (when there is a folder) and marks it clean. */
    public void saveAndJoin() {
        cache.forEach((id, data) -> {
            // With no folder, dirty entries are marked clean without any write, so their changes
            // live only in memory.
            if (data.isDirty() && folder != null) {
                write(types.get(id), data);
            }
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow(IllegalStateException::new);
        try {
            Path file = file(type.id());
            Files.createDirectories(file.getParent());
            Files.writeString(file, json.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(Identifier id) {
        return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }
}
