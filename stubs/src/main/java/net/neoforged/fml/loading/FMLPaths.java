package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for NeoForge's FMLPaths: the run folder (system property genesis.run.dir, default run/) and its config dir. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path path = Path.of(System.getProperty("genesis.run.dir", "run")).toAbsolutePath().resolve(relative);
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
