package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Stand-in for Blaze3D's InputConstants: GLFW key codes, also by key name. */
public final class InputConstants {
    public static final int UNKNOWN = -1;
    public static final int KEY_H = 72;
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) name(String.valueOf(c), Character.toUpperCase(c));
        for (char c = '0'; c <= '9'; c++) name(String.valueOf(c), c);
        for (int f = 1; f <= 12; f++) name("f" + f, 289 + f);
        // Only these names, letters, digits and F1 to F12 exist here, so keys Blaze3D names too,
        // like F13 or right alt, give UNKNOWN.
        String[] named = {"space", "32", "escape", "256", "enter", "257", "tab", "258", "backspace", "259",
                "insert", "260", "delete", "261", "right", "262", "left", "263", "down", "264", "up", "265",
                "page.up", "266", "page.down", "267", "home", "268", "end", "269", "left.shift", "340",
                "left.control", "341", "left.alt", "342", "right.shift", "344", "right.control", "345"};
        for (int i = 0; i < named.length; i += 2) name(named[i], Integer.parseInt(named[i + 1]));
    }

    private InputConstants() {
    }

    private static void name(String name, int code) {
        CODES.put(name, code);
    }

    /** The GLFW code of a key named like "h", "escape" or "key.keyboard.left.shift"; UNKNOWN if none. */
    public static int getKey(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return CODES.getOrDefault(key.startsWith("key.keyboard.") ? key.substring(13) : key, UNKNOWN);
    }
}
