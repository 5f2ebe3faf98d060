package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's SoundManager: knows the sound events of every {@code assets/<ns>/sounds.json},
 * plays a sound by posting PlaySoundEvent and keeping what is left of it in {@link #played()}, and
 * plays delayed sounds when their ticks have passed.
 */
public class SoundManager {
    private final ResourceManager resources;
    private @Nullable Map<Identifier, WeighedSoundEvents> events;
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();

    public SoundManager() {
        this(ClasspathResourceManager.ASSETS);
    }

    public SoundManager(ResourceManager resources) {
        this.resources = resources;
    }

    public @Nullable WeighedSoundEvents getSoundEvent(Identifier id) {
        if (events == null) {
            events = load();
        }
        return events.get(id);
    }

    private Map<Identifier, WeighedSoundEvents> load() {
        Map<Identifier, WeighedSoundEvents> loaded = new HashMap<>();
        for (String namespace : resources.getNamespaces()) {
            for (Resource file : resources.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "sounds.json"))) {
                file.readJson().getAsJsonObject().entrySet().forEach(entry -> {
                    List<Sound> sounds = new ArrayList<>();
                    for (JsonElement sound : entry.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                        String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
                        sounds.add(new Sound(Identifier.parse(name.contains(":") ? name : namespace + ":" + name)));
                    }
                    Identifier id = Identifier.fromNamespaceAndPath(namespace, entry.getKey());
                    if (!sounds.isEmpty()) {
                        // A later sounds.json entry for the same event replaces the earlier list
                        // outright. Minecraft merges the lists unless the entry sets replace. Each
                        // sound's weight and type fields are ignored, so getSound picks uniformly
                        // and an event-type entry is taken as a file name.
                        loaded.put(id, new WeighedSoundEvents(id, sounds));
                    }
                });
            }
        }
        return loaded;
    }

    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        NeoForge.EVENT_BUS.post(event);
        SoundInstance kept = event.getSound();
        if (kept != null && kept.resolve(this) != null) {
            played.add(kept);
        }
    }

    public void playDelayed(SoundInstance sound, int delayTicks) {
        delayed.put(sound, delayTicks);
    }

    /** One client tick: plays the delayed sounds whose time has come. */
    public void tick() {
        List<SoundInstance> due = new ArrayList<>();
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> entry = it.next();
            if (entry.getValue() <= 1) {
                due.add(entry.getKey());
                it.remove();
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
        due.forEach(this::play);
    }

    /** Every sound played so far (after PlaySoundEvent listeners had their say), oldest first. */
    public List<SoundInstance> played() {
        return played;
    }
}
