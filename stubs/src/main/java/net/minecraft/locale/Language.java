package net.minecraft.locale;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

/** Stand-in for Minecraft's Language: en_us text from every assets/<ns>/lang/en_us.json on the classpath. */
public final class Language {
    private static volatile Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                language = instance;
            }
        }
        return language;
    }

    private static Language load() {
        Map<String, String> entries = new HashMap<>();
        ClasspathResourceManager assets = ClasspathResourceManager.ASSETS;
        for (String namespace : assets.getNamespaces()) {
            for (Resource resource : assets.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json"))) {
                try {
                    for (Map.Entry<String, JsonElement> entry : resource.readJson().getAsJsonObject().entrySet()) {
                        // Strings are kept exactly as written, while the game's Language rewrites
                        // %d and %f style codes to %s when it loads, so such a code stays literal
                        // text here.
                        entries.put(entry.getKey(), entry.getValue().getAsString());
                    }
                } catch (RuntimeException e) {
                    // One unreadable file stops loading with an exception here, whereas the game's
                    // default Language logs the error and goes on.
                    throw new IllegalStateException("Cannot read " + namespace + " lang file from " + resource.sourcePackId(), e);
                }
            }
        }
        return new Language(entries);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
