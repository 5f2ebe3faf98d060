package com.brarora.horizon;

import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.WeatherState;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.dial.DialActions;
import com.brarora.horizon.network.DialActionPayload;
import com.brarora.host.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;

import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the example host once for the test class's JVM (Surefire forks one per class), with its
 * world and configs in a fresh temporary folder, and runs typed lines through it.
 */
public abstract class HostTest {
    protected static final ExampleHost HOST = boot();

    private static ExampleHost boot() {
        try {
            System.setProperty("genesis.run.dir", Files.createTempDirectory("genesis-test").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ExampleHost.boot();
    }

    /** The world's dice start alike for every test, whatever ran before it. */
    @BeforeEach
    void seedTheWorld() {
        level().getRandom().setSeed(20240601L);
        Minecraft.getInstance().level.getRandom().setSeed(20240602L);
    }

    /** Runs each line as typed into the host and returns everything printed, one line per row. */
    protected static String run(String... lines) {
        StringJoiner out = new StringJoiner("\n");
        for (String line : lines) {
            String printed = HOST.run(line);
            if (!printed.isEmpty()) out.add(printed);
        }
        return out.toString();
    }

    /**
     * Runs the lines {@code times} times a quarter second apart. The client eases its looks over real time, each frame
     * counting at most 0.25 s, so frames this far apart step alike on any machine.
     */
    protected static void everyQuarterSecond(int times, String... lines) {
        for (int i = 0; i < times; i++) {
            try {
                Thread.sleep(260);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            run(lines);
        }
    }

    /** Turns the world as the genesis dial does, on the server side of its payload. */
    protected static void dial(DialActionPayload.Action action, int value) {
        DialActions.apply(player(), action, value);
    }

    protected static MinecraftServer server() {
        return HOST.server();
    }

    protected static ServerLevel level() {
        return HOST.server().overworld();
    }

    protected static ServerPlayer player() {
        return HOST.player();
    }

    protected static GenesisTimeManager clock() {
        return GenesisTimeApi.getManager(server());
    }

    protected static WeatherState weather() {
        return GenesisWeather.data(server());
    }

    /** A lightning bolt strikes dx blocks east of the player, then one tick passes. */
    protected static void bolt(double dx) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level(), EntitySpawnReason.EVENT);
        bolt.snapTo(player().getX() + dx, 64, player().getZ(), 0, 0);
        level().addFreshEntity(bolt);
        run("tick");
    }
}
