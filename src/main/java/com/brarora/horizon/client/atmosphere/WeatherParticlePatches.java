package com.brarora.horizon.client.atmosphere;

import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.weather.WeatherParticle;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

import org.jspecify.annotations.Nullable;

/**
 * JSON patches for {@link WeatherParticle} definitions.
 *
 * A patch is a JSON tree laid over the encoded definition of the same identifier:
 * objects are merged key by key, everything else is replaced. The result is decoded
 * back into a {@code WeatherParticle}; a patch that does not decode is reported and
 * the unpatched definition is kept.
 */
public final class WeatherParticlePatches {

	private static final String DIRECTORY = "genesis_horizon/weather_particle_patch";
	private static final String SUFFIX = ".json";

	/** From the resource pack, as a JSON tree ready to lay, not yet a particle. */
	private static volatile Map<Identifier, JsonObject> patches = Map.of();

	/** Pushed by the server, on top of the resource-pack ones. */
	private static volatile Map<Identifier, JsonObject> session = Map.of();

	/** Patched definitions, cached per identifier. */
	private static final Map<Identifier, WeatherParticle> RESOLVED = new HashMap<>();

	/** The base definitions {@link #RESOLVED} was made from. */
	private static final Map<Identifier, WeatherParticle> RESOLVED_FROM = new HashMap<>();

	private WeatherParticlePatches() {
	}

	public static void register(IEventBus modEventBus) {
		modEventBus.addListener(AddClientReloadListenersEvent.class, event ->
				event.addListener(Identifier.fromNamespaceAndPath("genesis_horizon", "weather_particle_patch"), new Listener()));
	}

	/**
	 * The weather particle {@code id} is drawn as, patches laid over {@code base}
	 * in order: the pack's, then the server's. The result is cached for as long as
	 * the same base instance is passed in.
	 */
	public static WeatherParticle apply(Identifier id, WeatherParticle base, RegistryOps<JsonElement> ops) {
		// Both maps are immutable snapshots behind volatile fields, so they are read without the
		// lock. With no patch for id, the cache is never touched.
		JsonObject patch = patches.get(id);
		JsonObject live = session.get(id);
		if (patch == null && live == null) {
			return base;
		}
		synchronized (RESOLVED) {
			// The cache is keyed on the identity of base, not equality. A different base instance
			// is resolved again even if it is equal to the cached one.
			if (RESOLVED_FROM.get(id) == base && RESOLVED.containsKey(id)) {
				return RESOLVED.get(id);
			}
			final JsonObject combined;
			if (patch == null) {
				// A single tree needs no copy, because merge only writes into the freshly encoded
				// definition.
				combined = live;
			} else if (live == null) {
				combined = patch;
			} else {
				// deepMerge writes into its target, so the pack tree is copied first. Merging into
				// it directly would leave the server's values in patches for every later call.
				combined = patch.deepCopy();
				deepMerge(combined, live);
			}
			WeatherParticle resolved = merge(id, base, combined, ops);
			RESOLVED.put(id, resolved);
			RESOLVED_FROM.put(id, base);
			return resolved;
		}
	}

	/**
	 * Replace the server's patches, one tree per definition, and forget the
	 * definitions resolved so far.
	 */
	public static void session(Map<Identifier, JsonObject> trees) {
		// Map.copyOf throws on null keys or values; the trees themselves are kept as given, not
		// copied.
		session = Map.copyOf(trees);
		// Cached results may carry the previous server patches, so all of them are dropped.
		synchronized (RESOLVED) {
			RESOLVED.clear();
			RESOLVED_FROM.clear();
		}
	}

	/** Whether anything at all is being laid over a particle. */
	public static boolean any() {
		return !patches.isEmpty() || !session.isEmpty();
	}

	/** How many definitions the resource-pack patches cover. */
	public static int count() {
		return patches.size();
	}

	/**
	 * Lay {@code patch} over {@code base}: the definition is encoded to JSON, patched
	 * and decoded again. Anything wrong with the patch is logged and {@code base} is
	 * returned.
	 */
	public static WeatherParticle merge(Identifier id, WeatherParticle base, JsonObject patch, RegistryOps<JsonElement> ops) {
		Optional<JsonElement> encoded = WeatherParticle.CODEC.encodeStart(ops, base).result();
		// deepMerge works only on objects, so a definition that fails to encode, or encodes to
		// anything else, stays unpatched.
		if (encoded.isEmpty() || !(encoded.get() instanceof JsonObject tree)) {
			GenesisHorizon.LOGGER.warn("Cannot patch {}: it does not encode back to an object", id);
			return base;
		}
		deepMerge(tree, patch);
		try {
			return WeatherParticle.CODEC.parse(ops, tree).resultOrPartial(error ->
					GenesisHorizon.LOGGER.warn("Patch for {} was rejected and ignored: {}", id, error)).orElse(base);
		} catch (RuntimeException e) {
			GenesisHorizon.LOGGER.warn("Patch for {} makes an impossible definition and was ignored", id, e);
			return base;
		}
	}

	/** Lays {@code patch} over {@code target}: objects add to objects, everything else is replaced. */
	private static void deepMerge(JsonObject target, JsonObject patch) {
		for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
			JsonElement existing = target.get(entry.getKey());
			// Only object over object recurses; arrays, primitives and JSON null replace the old
			// value whole. Example: {"a":{"b":1,"c":2}} patched with {"a":{"c":3},"d":[1]} gives
			// {"a":{"b":1,"c":3},"d":[1]}.
			if (existing instanceof JsonObject nested && entry.getValue() instanceof JsonObject update) {
				deepMerge(nested, update);
			} else {
				// The patch's element goes in by reference, so target shares subtrees with patch.
				// Only target and objects already inside it are written.
				target.add(entry.getKey(), entry.getValue());
			}
		}
	}

	private static final class Listener implements PreparableReloadListener {

		@Override
		public CompletableFuture<Void> reload(SharedState state, Executor background, PreparationBarrier barrier, Executor game) {
			ResourceManager manager = state.resourceManager();
			// Files are read on the background executor, the barrier waits for the other
			// listeners, and the new trees are swapped in on the game executor.
			return CompletableFuture
					.supplyAsync(() -> read(manager), background)
					.thenCompose(barrier::wait)
					.thenAcceptAsync(loaded -> {
						// The cache was built from the old trees, so it is emptied once the new
						// ones are in place.
						patches = loaded;
						synchronized (RESOLVED) {
							RESOLVED.clear();
							RESOLVED_FROM.clear();
						}
						if (!loaded.isEmpty()) {
							GenesisHorizon.LOGGER.info("Loaded weather particle patches for {} definitions", loaded.size());
						}
					}, game);
		}

		/**
		 * Every patch under the directory, the stack of each file laid in pack order
		 * and merged per definition identifier.
		 */
		private static Map<Identifier, JsonObject> read(ResourceManager manager) {
			Map<Identifier, JsonObject> merged = new HashMap<>();
			Map<Identifier, List<Resource>> found = manager.listResourceStacks(DIRECTORY, path -> path.getPath().endsWith(SUFFIX));
			for (Map.Entry<Identifier, List<Resource>> entry : found.entrySet()) {
				// Files are matched by path only and the file's own namespace is ignored, so files
				// from several namespaces can target one definition.
				Identifier target = toDefinitionId(entry.getKey());
				if (target == null) {
					continue;
				}
				JsonObject combined = new JsonObject();
				// A stack holds one file per pack that has it; later entries override earlier ones
				// key by key, and unreadable ones are skipped.
				for (Resource resource : entry.getValue()) {
					JsonObject parsed = parse(resource, entry.getKey());
					if (parsed != null) {
						deepMerge(combined, parsed);
					}
				}
				// A stack whose files all failed or were empty adds no entry and is not counted.
				if (!combined.isEmpty()) {
					// Different files aimed at the same definition are merged in the order found
					// iterates.
					merged.merge(target, combined, (first, second) -> {
						deepMerge(first, second);
						return first;
					});
				}
			}
			return Map.copyOf(merged);
		}

		private static @Nullable JsonObject parse(Resource resource, Identifier where) {
			try (BufferedReader reader = resource.openAsReader()) {
				JsonElement element = JsonParser.parseReader(reader);
				if (element instanceof JsonObject object) {
					return object;
				}
				GenesisHorizon.LOGGER.warn("Weather particle patch {} is not an object", where);
			} catch (IOException | RuntimeException failure) {
				GenesisHorizon.LOGGER.warn("Cannot read weather particle patch {}", where, failure);
			}
			return null;
		}

		private static @Nullable Identifier toDefinitionId(Identifier file) {
			String path = file.getPath();
			if (!path.startsWith(DIRECTORY + "/") || !path.endsWith(SUFFIX)) {
				return null;
			}
			// Examples: rain.json gives genesis_horizon:rain, minecraft/snow.json gives
			// minecraft:snow, and a/b/c.json gives a:b/c, because only the first slash splits.
			String name = path.substring(DIRECTORY.length() + 1, path.length() - SUFFIX.length());
			int slash = name.indexOf('/');
			return slash < 0
					? Identifier.fromNamespaceAndPath("genesis_horizon", name)
					: Identifier.fromNamespaceAndPath(name.substring(0, slash), name.substring(slash + 1));
		}
	}

	/** Registry-aware JSON ops for the current client level, or null when no level is loaded. */
	public static @Nullable RegistryOps<JsonElement> ops() {
		Minecraft minecraft = Minecraft.getInstance();
		// Null until a level is loaded, so callers must handle null before passing it on.
		return minecraft.level == null ? null : RegistryOps.create(JsonOps.INSTANCE, minecraft.level.registryAccess());
	}
}
