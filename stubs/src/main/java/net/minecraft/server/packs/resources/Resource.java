package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's Resource: one file of one pack (here: one classpath root). */
public class Resource {
    private final String packId;
    private final URL url;

    public Resource(String packId, URL url) {
        this.packId = packId;
        this.url = url;
    }

    public InputStream open() throws IOException {
        return url.openStream();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }

    /** The file read as JSON: the stand-ins' own helper for their data and asset loaders. */
    public JsonElement readJson() {
        try (Reader reader = openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String sourcePackId() {
        return packId;
    }
}
