package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's MutableComponent: literal text or a translation key with args, and siblings; styles are taken and not kept. */
public class MutableComponent implements Component {
    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : format(Language.getInstance().getOrDefault(key), args));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Fills %s, %n$s and %% from args (Components by their text); a bad index leaves the pattern as it is. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            } else if (pattern.charAt(i + 1) == 's') {
                index = next++;
                i++;
            } else if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                i = j + 1;
            } else {
                // In this stub, a % followed by any other character, or a lone % at the end, is
                // copied as text and the rest is still filled. The game's TranslatableContents
                // rejects that as an unsupported format and shows the whole pattern unformatted.
                out.append(c);
                continue;
            }
            if (index < 0 || index >= args.length) return pattern;
            out.append(args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]));
        }
        return out.toString();
    }

    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        change.apply(Style.EMPTY);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
