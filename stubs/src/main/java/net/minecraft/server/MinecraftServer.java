/*
 * Builds a server with just the overworld, unlike Minecraft, which also loads the nether and the
 * end.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's MinecraftServer: the overworld, the players, the commands and a tick counter.
 * The host calls tickServer once per game tick. SavedData lives in the overworld's data storage, under
 * {@code <worldFolder>/data} when a world folder is given.
 */
public class MinecraftServer implements Executor {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(RegistryAccess registryAccess, @Nullable Path worldFolder) {
        this.registryAccess = registryAccess;
        DimensionType overworld = new DimensionType(true, false, -64, 384, DimensionType.Skybox.OVERWORLD);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, overworld,
                worldFolder == null ? null : worldFolder.resolve("data")));
        levels.values().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(level)));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        overworld().setWeatherParameters(clearTime, weatherTime, raining, thundering);
    }

    /** Runs the task on the server thread at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // Always queued, even when called on the server thread, where Minecraft can run the task
        // at once.
        tasks.add(task);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes every level's dirty SavedData. */
    public void saveEverything() {
        // Saves only each level's SavedData, not chunks or players as Minecraft's saveEverything
        // does.
        levels.values().forEach(level -> level.getDataStorage().saveAndJoin());
    }
}
