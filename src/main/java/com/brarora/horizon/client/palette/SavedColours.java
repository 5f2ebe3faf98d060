package com.brarora.horizon.client.palette;

import com.brarora.horizon.GenesisHorizon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The client's shortlist of kept colours. Most recent first, capped, and kept in the config
 * directory, one hex value per line.
 */
public final class SavedColours {

    /**
     * Past this many entries, the oldest colours fall off the end.
     */
    private static final int CAPACITY = 16;

    private static final List<Integer> COLOURS = new ArrayList<>();

    private static boolean loaded;

    private SavedColours() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("genesis_horizon").resolve("palette_colours.txt");
    }

    public static List<Integer> all() {
        load();
        return List.copyOf(COLOURS);
    }

    /**
     * Keeps a colour at the head of the shortlist, moving a repeat up to it rather than holding two
     * of the same, and drops colours off the end past the cap. Only the RGB part is kept.
     */
    public static void keep(int rgb) {
        load();
        // The alpha is dropped, so the same RGB at different strengths counts as one colour.
        int opaque = rgb & 0x00FFFFFF;
        // The cast selects remove(Object). An int would remove by index.
        COLOURS.remove((Integer) opaque);
        // The head of the list is the most recent. The loop below trims the list to CAPACITY.
        COLOURS.add(0, opaque);
        while (COLOURS.size() > CAPACITY) COLOURS.remove(COLOURS.size() - 1);
        save();
    }

    /** Drops a kept colour, when there is one to drop. */
    public static void forget(int rgb) {
        load();
        if (COLOURS.remove((Integer) (rgb & 0x00FFFFFF))) save();
    }

    private static void load() {
        if (loaded) return;
        // This is set before reading, so a damaged file is not retried. Colours read before a bad
        // line are kept.
        loaded = true;
        Path path = file();
        if (!Files.isRegularFile(path)) return;
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String trimmed = line.trim().replace("#", "");
                // Lines are taken without the cap or de-duplication that keep applies. The next
                // keep trims the list to the cap.
                if (trimmed.length() != 6) continue;
                COLOURS.add(Integer.parseInt(trimmed, 16));
            }
        } catch (IOException | NumberFormatException exception) {
            GenesisHorizon.LOGGER.warn("Could not read the saved palette colours", exception);
        }
    }

    private static void save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            List<String> lines = new ArrayList<>();
            for (int colour : COLOURS) lines.add(String.format(Locale.ROOT, "#%06X", colour));
            // The file is rewritten whole from COLOURS. A failed write is only logged, and the
            // list in memory stays as it is.
            Files.write(path, lines, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            GenesisHorizon.LOGGER.warn("Could not write the saved palette colours", exception);
        }
    }
}
