package com.brarora.horizon.sky;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Pending edits to sky profiles, keyed by profile id. {@link #resolve}
 * returns the edited profile in place of the loaded one when there is one.
 */
public final class PaletteOverrides {

    /**
     * A concurrent map, so lookups on one thread can run while edits are made on another.
     */
    private static final Map<Identifier, SkyProfile> OVERRIDES = new ConcurrentHashMap<>();

    /**
     * Whether anything is held, so that {@code resolve} can skip the map
     * lookup in the usual case of no edits.
     */
    private static volatile boolean active;

    /**
     * Only one handler is kept; setting a new one replaces the last.
     */
    private static volatile @Nullable Consumer<RegistryAccess> onProfilesLoad;

    private PaletteOverrides() {}


    /** Sets the handler called when profiles have loaded. */
    public static void whenProfilesLoad(Consumer<RegistryAccess> handler) {
        onProfilesLoad = handler;
    }


    /** Passes the loaded registries to the handler, if one is set. */
    public static void profilesLoaded(RegistryAccess access) {
        // Read once into a local so a concurrent change cannot clear it between the null check and
        // the call.
        Consumer<RegistryAccess> handler = onProfilesLoad;
        if (handler != null) {
            handler.accept(access);
        }
    }


    /** The edit if there is one, otherwise what was loaded. */
    public static SkyProfile resolve(Identifier id, SkyProfile loaded) {
        if (!active) {
            return loaded;
        }
        SkyProfile edited = OVERRIDES.get(id);
        return edited == null ? loaded : edited;
    }


    public static void put(Identifier id, SkyProfile profile) {
        OVERRIDES.put(id, profile);
        // The flag is set after the put, so a reader who sees it set also sees the entry.
        active = true;
    }

    public static boolean contains(Identifier id) {
        return active && OVERRIDES.containsKey(id);
    }


    public static void remove(Identifier id) {
        OVERRIDES.remove(id);
        // Recomputed from the map, so the flag clears only when the last edit goes.
        active = !OVERRIDES.isEmpty();
    }


    public static void clear() {
        OVERRIDES.clear();
        active = false;
    }

    public static int size() {
        return OVERRIDES.size();
    }
}
