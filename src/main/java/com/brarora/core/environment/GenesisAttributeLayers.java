package com.brarora.core.environment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Groups of environment-attribute layers that mods add to every level. When a level loads, its
 * attribute system is rebuilt from vanilla's default layers followed by each group in the order
 * registered.
 */
public final class GenesisAttributeLayers {
    private static final Map<Identifier, BiConsumer<EnvironmentAttributeSystem.Builder, Level>> GROUPS =
            Collections.synchronizedMap(new LinkedHashMap<>());

    private GenesisAttributeLayers() {}

    public static void register(Identifier id, BiConsumer<EnvironmentAttributeSystem.Builder, Level> group) {
        GROUPS.put(id, group);
    }

    /** Game-bus listener: gives a loading level its system with every group's layers. */
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof Level level)) return;
        EnvironmentAttributeSystem.Builder builder = EnvironmentAttributeSystem.builder().addDefaultLayers(level);
        synchronized (GROUPS) {
            GROUPS.values().forEach(group -> group.accept(builder, level));
        }
        level.setEnvironmentAttributes(builder.build());
    }
}
