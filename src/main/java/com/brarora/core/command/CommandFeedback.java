package com.brarora.core.command;

import com.brarora.core.season.Season;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Command replies built from translation keys under one prefix, and the shared ways of showing
 * values in them: values in white, on/off and yes/no in colour, seasons in their own colours.
 */
public final class CommandFeedback {
    private static final String CORE_PREFIX = "commands.genesis_core.";

    /** The core's own replies. */
    public static final CommandFeedback CORE = new CommandFeedback(CORE_PREFIX);

    private final String keyPrefix;

    public CommandFeedback(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public MutableComponent text(String key, Object... args) {
        return Component.translatable(keyPrefix + key, args);
    }

    /** {@link #text} followed by a line break. */
    public MutableComponent line(String key, Object... args) {
        return text(key, args).append("\n");
    }

    /** Sends the text as a failure; returns 0, the failed command result. */
    public int fail(CommandSourceStack source, String key, Object... args) {
        source.sendFailure(text(key, args));
        return 0;
    }

    /** Like {@link #fail}, with a line showing an example of the right use. */
    public int failWithExample(CommandSourceStack source, String example, String key, Object... args) {
        source.sendFailure(text(key, args).append("\n").append(CORE.text("example", value(example))));
        return 0;
    }

    public static MutableComponent value(String value) {
        return Component.literal(value).withStyle(ChatFormatting.WHITE);
    }

    public static MutableComponent value(Component value) {
        return value.copy().withStyle(ChatFormatting.WHITE);
    }

    /** {@code value} with {@code places} decimals, for example 3.14 at 1 place gives "3.1". */
    public static MutableComponent decimal(double value, int places) {
        return value(String.format(Locale.ROOT, "%." + Math.max(0, places) + "f", value));
    }

    public static MutableComponent onOff(boolean on) {
        return Component.translatable(CORE_PREFIX + (on ? "on" : "off"))
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    public static MutableComponent yesNo(boolean yes) {
        return Component.translatable(CORE_PREFIX + (yes ? "yes" : "no"))
                .withStyle(yes ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /** A span of real time, for example "1h 05m", "3m 20s" or "45s". */
    public static MutableComponent realDuration(double seconds) {
        long total = Math.max(0L, Math.round(seconds));
        long hours = total / 3600;
        long minutes = total / 60 % 60;
        long rest = total % 60;
        String text = hours > 0 ? String.format(Locale.ROOT, "%dh %02dm", hours, minutes)
                : minutes > 0 ? String.format(Locale.ROOT, "%dm %02ds", minutes, rest)
                : rest + "s";
        return value(text);
    }

    public static MutableComponent season(Season season) {
        return Component.translatable(season.getTranslationKey()).withStyle(colourOf(season));
    }

    public static ChatFormatting colourOf(Season season) {
        return switch (season) {
            case SPRING -> ChatFormatting.GREEN;
            case SUMMER -> ChatFormatting.YELLOW;
            case AUTUMN -> ChatFormatting.GOLD;
            case WINTER -> ChatFormatting.AQUA;
        };
    }
}
