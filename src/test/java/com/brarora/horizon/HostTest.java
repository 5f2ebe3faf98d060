package com.brarora.horizon;

import com.brarora.host.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.StringJoiner;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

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

    /** Runs each line as typed into the host and returns everything printed, one line per row. */
    protected static String run(String... lines) {
        StringJoiner out = new StringJoiner("\n");
        for (String line : lines) {
            String printed = HOST.run(line);
            if (!printed.isEmpty()) out.add(printed);
        }
        return out.toString();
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
}
