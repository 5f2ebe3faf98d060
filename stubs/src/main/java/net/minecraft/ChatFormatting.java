package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the text colours; text here is plain, so none is kept. */
public enum ChatFormatting {
    DARK_GREEN, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, YELLOW, WHITE
}
