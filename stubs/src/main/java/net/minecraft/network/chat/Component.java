package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: text made of literal or translated contents plus siblings. */
public interface Component {
    /** The text the player reads: contents resolved through Language, then every sibling's text. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
