package com.brarora.horizon.client.compat;

import com.brarora.horizon.GenesisHorizon;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

/**
 * Whether a shader pack is currently rendering the player's world.
 *
 * <p>Iris is not a compile dependency: this asks NeoForge whether a shader loader
 * is loaded and then reflects into {@code net.irisshaders.iris.api.v0.IrisApi}.
 *
 * <p>Every failure path ends in "assume a pack is in use".
 */
public final class ShaderPacks {

    /** Checked in order; the first loaded one wins. */
    private static final String[] PROVIDERS = {"iris", "oculus"};
    /**
     * Both providers are asked through this one API class name.
     */
    private static final String API = "net.irisshaders.iris.api.v0.IrisApi";

    /** Looked up once and kept for the session. */
    private static @Nullable String provider;
    private static @Nullable Method instance;
    private static @Nullable Method inUse;
    private static boolean looked;

    private ShaderPacks() {
    }

    /** Whether any shader loader is present at all. */
    public static boolean installed() {
        return id() != null;
    }

    /** That loader's display name, or an empty string when there is none. */
    public static String name() {
        String id = id();
        return id == null ? "" : Compatibility.nameOf(id);
    }

    /**
     * Whether a pack is the thing rendering the sky.
     *
     * <p>Installed is not in use: a player can have the loader with no pack
     * selected and get vanilla rendering.
     */
    public static boolean inUse() {
        // With no loader present, this returns before any reflection, so Class.forName never runs.
        if (!installed()) {
            return false;
        }
        look();
        Method get = instance;
        Method asked = inUse;
        if (get == null || asked == null) {
            // Loaded but unreadable: assume a pack is in use.
            return true;
        }
        try {
            // getInstance is static, so it is invoked with a null receiver. The boxed result is
            // then unboxed to boolean.
            return (boolean) asked.invoke(get.invoke(null));
        } catch (ReflectiveOperationException | ClassCastException unreachable) {
            GenesisHorizon.LOGGER.debug("Could not ask {} about its shader pack", API,
                    unreachable);
            return true;
        }
    }

    private static @Nullable String id() {
        // Only a provider that is found gets cached. When neither loader is loaded, this loop runs
        // again on every call.
        if (provider == null) {
            for (String candidate : PROVIDERS) {
                if (ModList.get().isLoaded(candidate)) {
                    provider = candidate;
                    break;
                }
            }
        }
        return provider;
    }

    /**
     * Reach the API once.
     *
     * <p>Any failure leaves the methods unresolved rather than throwing.
     */
    private static void look() {
        if (looked) {
            return;
        }
        // The flag is set before the attempt, so a failed lookup is never retried. The methods
        // stay null, and inUse() answers true.
        looked = true;
        try {
            Class<?> api = Class.forName(API);
            instance = api.getMethod("getInstance");
            inUse = api.getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException absent) {
            // Not reachable: assume a pack and say so once.
            GenesisHorizon.LOGGER.debug("No {} to ask; assuming a pack is in use", API);
        }
    }
}
