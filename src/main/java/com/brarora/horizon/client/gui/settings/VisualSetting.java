package com.brarora.horizon.client.gui.settings;

import com.brarora.horizon.client.gui.GenesisFont;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * One entry in the Visual Settings menu — a human-readable view of
 * <em>one</em> client config option. The raw
 * {@link ModConfigSpec.ConfigValue}s stay the single storage; this class
 * labels them ({@code gui.genesis_horizon.settings.<path>}), describes them
 * ({@code ...<path>.desc}), and unifies reading, writing and formatting so
 * the menu can operate on every option without knowing its type.
 *
 * <p>Every option also carries the {@link Group} (menu page) it belongs to.
 */
public abstract sealed class VisualSetting permits VisualSetting.Toggle, VisualSetting.Number {

    /** Lang-key prefix shared by every label, description and unit line. */
    public static final String KEY = "gui.genesis_horizon.settings.";

    /** The menu's pages. */
    public enum Group { ATMOSPHERE, PARTICLES, SKY, SOUND, PERFORMANCE }

    /** How a number's raw value is presented to the player. */
    public enum Unit { PLAIN, PERCENT, MULTIPLIER, BLOCKS, SECONDS, DEGREES }

    private final Group group;
    private final ModConfigSpec.ConfigValue<?> value;
    private final String id;

    private VisualSetting(Group group, ModConfigSpec.ConfigValue<?> value) {
        this.group = group;
        this.value = value;
        // The path segments are joined with dots, so a path of fog then strength gives the id
        // "fog.strength" and the label key KEY + "fog.strength".
        this.id = String.join(".", value.getPath());
    }

    /** The menu page this option belongs to. */
    public final Group group() {
        return group;
    }

    /** The option's config path joined with dots — doubles as its lang-key tail. */
    public final String id() {
        return id;
    }

    /** Human-readable label. */
    public final Component label() {
        return GenesisFont.translatable(KEY + id);
    }

    /**
     * Longer description, or {@code null} when no {@code .desc} line
     * exists for the option.
     */
    public final @Nullable Component description() {
        String descKey = KEY + id + ".desc";
        // A missing ".desc" line gives null rather than a component showing the raw key; callers
        // must handle null.
        return I18n.exists(descKey) ? GenesisFont.translatable(descKey) : null;
    }

    /** Whether the option sits at its spec default. */
    public abstract boolean isDefault();

    /** Restores the spec default. Pair with {@link #save()} for a durable change. */
    public abstract void reset();

    /** The current value, boxed — {@code Boolean} for toggles, {@code Double}/{@code Integer} for number sliders. */
    public abstract Object read();

    /**
     * Validates {@code candidate} and writes it in memory (no disk yet).
     *
     * @return false when the value is structurally wrong for this option
     */
    public abstract boolean write(Object candidate);

    /**
     * Persists the option's spec to disk. Saving persists the whole config;
     * every option lives in one spec, so a single save covers all of them.
     */
    public final void save() {
        // Every option shares one spec, so saving through any option also writes pending changes
        // made through all the others.
        value.save();
    }

    // ── Concrete kinds ──────────────────────────────────────────────────

    /** A binary flag. */
    public static final class Toggle extends VisualSetting {
        private final ModConfigSpec.BooleanValue flag;

        Toggle(Group group, ModConfigSpec.BooleanValue flag) {
            super(group, flag);
            this.flag = flag;
        }

        public boolean get() {
            return flag.getAsBoolean();
        }

        public void set(boolean on) {
            flag.set(on);
        }

        @Override
        public boolean isDefault() {
            return get() == flag.getDefault();
        }

        @Override
        public void reset() {
            flag.set(flag.getDefault());
        }

        @Override
        public Object read() {
            return get();
        }

        @Override
        public boolean write(Object candidate) {
            // Anything but a Boolean, including null, is rejected and the flag is left unchanged.
            if (candidate instanceof Boolean on) {
                set(on);
                return true;
            }
            return false;
        }
    }

    /**
     * A clamped number; {@code whole} mirrors an {@link ModConfigSpec.IntValue}
     * so writes go through as integers. Carries its unit and a slider step
     * chosen from the range's scale ({@link #stepFor}).
     */
    public static final class Number extends VisualSetting {
        private final ModConfigSpec.ConfigValue<? extends java.lang.Number> number;
        private final Unit unit;
        private final boolean whole;
        private final double minimum;
        private final double maximum;
        private final double step;

        Number(Group group, ModConfigSpec.DoubleValue value, Unit unit) {
            super(group, value);
            this.number = value;
            this.unit = unit;
            this.whole = false;
            // Without a declared range the slider falls back to 0 to 1.
            ModConfigSpec.Range<Double> range = value.getSpec().getRange();
            this.minimum = range == null ? 0.0 : range.getMin();
            this.maximum = range == null ? 1.0 : range.getMax();
            // With a range of 0 to 1 the step is 0.05, with 0 to 10 it is 0.1, with 0 to 64 it is
            // 1.0, and with 0 to 512 it is 4.0.
            this.step = stepFor(maximum - minimum, false);
        }

        Number(Group group, ModConfigSpec.IntValue value, Unit unit) {
            super(group, value);
            this.number = value;
            this.unit = unit;
            this.whole = true;
            ModConfigSpec.Range<Integer> range = value.getSpec().getRange();
            this.minimum = range == null ? 0 : range.getMin();
            this.maximum = range == null ? 1 : range.getMax();
            this.step = stepFor(maximum - minimum, true);
        }

        /**
         * Slider step for a range width: whole numbers step by one, wider
         * ranges get coarser steps.
         */
        private static double stepFor(double span, boolean whole) {
            // Integer options always step by one, whatever their span.
            if (whole) {
                return 1.0;
            }
            if (span <= 2.0) {
                return 0.05;
            }
            if (span <= 12.0) {
                return 0.1;
            }
            if (span <= 200.0) {
                return 1.0;
            }
            return 4.0;
        }

        public double get() {
            return number.get().doubleValue();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void set(double candidate) {
            // Clamping to the spec's own range means out-of-range input is pulled to the nearest
            // bound instead of being stored.
            double clamped = Mth.clamp(candidate, minimum, maximum);
            // An IntValue must receive an Integer, so the clamped value is rounded first: 2.5
            // becomes 3 and -2.5 becomes -2.
            if (whole) {
                ((ModConfigSpec.ConfigValue) number).set((int) Math.round(clamped));
            } else {
                ((ModConfigSpec.ConfigValue) number).set(clamped);
            }
        }

        public double minimum() {
            return minimum;
        }

        public double maximum() {
            return maximum;
        }

        public double step() {
            return step;
        }

        /** A raw slider value presented in this option's unit (for slider captions). */
        public Component format(double shown) {
            return switch (unit) {
                case PLAIN -> GenesisFont.literal(whole
                        ? String.format(Locale.ROOT, "%.0f", shown)
                        : String.format(Locale.ROOT, "%.2f", shown));
                // PERCENT values are stored as fractions, so a raw 0.35 is captioned "35%".
                case PERCENT -> GenesisFont.literal(String.format(Locale.ROOT, "%.0f%%", shown * 100.0));
                case MULTIPLIER -> GenesisFont.literal(String.format(Locale.ROOT, "%.2f×", shown));
                // Blocks and seconds go through lang keys, which receive the formatted number as
                // their argument.
                case BLOCKS -> GenesisFont.translatable(KEY + "unit.blocks", String.format(Locale.ROOT, "%.0f", shown));
                case SECONDS -> GenesisFont.translatable(KEY + "unit.seconds", String.format(Locale.ROOT, "%.1f", shown));
                case DEGREES -> GenesisFont.literal(String.format(Locale.ROOT, "%.0f°", shown));
            };
        }

        /**
         * With a step of 0.05 and a default of 0.5, a value of 0.52 still counts as default
         * because 0.02 is less than 0.025. For integer options the tolerance is 0.5, which amounts
         * to exact equality.
         */
        @Override
        public boolean isDefault() {
            // "At default" means within half a step of the spec default.
            return Math.abs(get() - number.getDefault().doubleValue()) < step / 2.0;
        }

        @Override
        public void reset() {
            set(number.getDefault().doubleValue());
        }

        @Override
        public Object read() {
            // Whole options box as Integer and the others as Double, which matches the types
            // listed on read().
            return whole ? (Object) (int) Math.round(get()) : get();
        }

        @Override
        public boolean write(Object candidate) {
            // Any Number is accepted, and out-of-range values are clamped rather than refused, so
            // true does not mean the value was stored unchanged.
            if (candidate instanceof java.lang.Number n) {
                set(n.doubleValue());
                return true;
            }
            return false;
        }
    }

    // ── Builders (used by VisualSettings) ───────────────────────────────

    static VisualSetting toggle(Group group, ModConfigSpec.BooleanValue value) {
        return new Toggle(group, value);
    }

    static VisualSetting number(Group group, ModConfigSpec.DoubleValue value, Unit unit) {
        return new Number(group, value, unit);
    }

    static VisualSetting number(Group group, ModConfigSpec.IntValue value, Unit unit) {
        return new Number(group, value, unit);
    }

    // ── Group tools ─────────────────────────────────────────────────────

    /** The options homed on {@code group}, in catalogue order. */
    public static List<VisualSetting> on(List<VisualSetting> all, Group group) {
        // The filter keeps catalogue order, and the returned list cannot be modified.
        return all.stream().filter(setting -> setting.group() == group).toList();
    }
}
