package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/** Stand-in for NeoForge's ModContainer: a mod's id, name, bus, configs and extension points; joins ModList when made. */
public class ModContainer {
    private final String modId;
    private final String displayName;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this.modId = modId;
        this.displayName = displayName;
        this.eventBus = eventBus;
        ModList.get().add(this);
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        // A new object on each call holding only the display name, where NeoForge returns the same
        // loaded metadata every time.
        return new IModInfo() {
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    /** The configs registered so far, in order; the host loads each and posts ModConfigEvent.Loading. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
