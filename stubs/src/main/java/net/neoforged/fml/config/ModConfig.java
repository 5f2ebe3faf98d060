package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for NeoForge's ModConfig: one spec bound to its TOML file, run/config/<modid>-<type>.toml. */
public class ModConfig {
    public enum Type {
        CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return getModId() + "-" + type.extension() + ".toml";
    }

    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(getFileName());
    }

    /** Reads the file (values it lacks or gets wrong fall back to defaults) and rewrites it when that changed its text. */
    public void load() {
        Path file = getFullPath();
        try {
            String text = Files.exists(file) ? Files.readString(file) : "";
            spec.load(this, parse(text));
            String toml = spec.toToml();
            if (!text.equals(toml)) Files.writeString(file, toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the file; the game's config watcher then reloads it, posted here at once as Reloading. */
    public void save() {
        write();
        container.getEventBus().post(new ModConfigEvent.Reloading(this));
    }

    private void write() {
        try {
            Files.writeString(getFullPath(), spec.toToml());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Plain TOML: [dotted.tables], key = value with booleans, numbers, "strings" and [arrays], # comments. */
    static Map<String, Object> parse(String text) {
        Map<String, Object> values = new HashMap<>();
        String table = "";
        String pending = "";
        for (String line : text.split("\\R")) {
            line = pending + stripComment(line).trim();
            pending = "";
            if (line.isEmpty()) continue;
            // A header such as [[name]] becomes a table named "[name]" here, not a TOML array of
            // tables.
            if (line.startsWith("[") && !line.contains("=")) {
                table = line.substring(1, line.lastIndexOf(']')).trim() + ".";
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).trim();
            if (value.startsWith("[") && depth(value) > 0) {
                pending = line + " ";
                continue;
            }
            // A key given twice keeps its last value here, though TOML makes a repeated key an
            // error.
            values.put(table + line.substring(0, eq).trim(), value(value));
        }
        return values;
    }

    private static String stripComment(String line) {
        int hash = unquoted(line, 0, "#");
        return hash < 0 ? line : line.substring(0, hash);
    }

    private static int depth(String value) {
        int depth = 0;
        for (int i = unquoted(value, 0, "[]"); i >= 0; i = unquoted(value, i + 1, "[]")) {
            depth += value.charAt(i) == '[' ? 1 : -1;
        }
        return depth;
    }

    /** The first index at or after {@code from} of one of {@code stops} outside "quotes" (where a backslash escapes), or -1. */
    private static int unquoted(String text, int from, String stops) {
        boolean quoted = false;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && quoted) i++;
            else if (c == '"') quoted = !quoted;
            else if (!quoted && stops.indexOf(c) >= 0) return i;
        }
        return -1;
    }

    private static Object value(String raw) {
        if (raw.equals("true") || raw.equals("false")) return Boolean.parseBoolean(raw);
        if (raw.startsWith("\"") && raw.endsWith("\"") && raw.length() > 1) {
            // Only \" and \\ are unescaped; other TOML escapes such as \n stay as written.
            return raw.substring(1, raw.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        if (raw.startsWith("[") && raw.endsWith("]")) {
            List<Object> list = new ArrayList<>();
            String items = raw.substring(1, raw.length() - 1);
            for (int start = 0, end; start <= items.length(); start = end + 1) {
                int comma = unquoted(items, start, ",");
                end = comma < 0 ? items.length() : comma;
                String item = items.substring(start, end);
                if (!item.isBlank()) list.add(value(item.trim()));
            }
            return list;
        }
        try {
            String number = raw.replace("_", "");
            // TOML hex, octal and binary integers, inf and nan, and any bare word fall through to
            // the raw string instead of failing, while Java forms such as NaN or 1d parse as
            // doubles.
            return number.matches("[+-]?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return raw;
        }
    }
}
