package com.brarora.horizon.client.perf;

import com.brarora.core.client.config.GenesisConfigPage;
import com.brarora.core.client.perf.BenchmarkProfile;
import com.brarora.horizon.client.gui.settings.VisualPreset;
import com.brarora.horizon.client.gui.settings.VisualSetting;
import com.brarora.horizon.client.gui.settings.VisualSettings;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The "Recommended" preset, derived from the last benchmark. The benchmark
 * yields a {@link BenchmarkProfile}; the decision lives in
 * {@link RecommendedProfile}; this exposes it as a {@link VisualPreset},
 * a preset option and per-setting hints.
 */
public final class RecommendedLook {

    /** The Recommended preset's id. */
    public static final String ID = "recommended";
    private static final String HUB = "gui.genesis_horizon.settings.hub.";

    private RecommendedLook() {}

    /**
     * The cache is keyed on the profile object's identity. It is recomputed only when
     * BenchmarkProfile.get() returns a different instance.
     */
    private static @Nullable BenchmarkProfile cachedFrom;
    private static @Nullable RecommendedProfile cached;

    /** The tune for the most recent profile, or {@code null} before any run. */
    public static @Nullable RecommendedProfile recommendation() {
        BenchmarkProfile profile = BenchmarkProfile.get();
        if (profile == null) return null;
        // This is a reference comparison, not equals().
        if (profile != cachedFrom) {
            cachedFrom = profile;
            cached = RecommendedProfile.of(profile.averageFps(), profile.low1(), profile.cpuMs(), profile.gpuMs(), profile.genesisMs(), profile.cpuScore(), profile.gpuScore());
        }
        return cached;
    }

    /** The tune the "Recommended" preset applies, or {@code null} before any
     *  benchmark. The Minimal tier starts from the Light preset, overlaid with
     *  the recommendation. */
    public static @Nullable VisualPreset preset() {
        RecommendedProfile rec = recommendation();
        if (rec == null) return null;
        Map<String, Object> values = new LinkedHashMap<>();
        // Light goes in first so the recommendation's values overwrite it for the tuned ids, while
        // Light supplies every other setting.
        if (rec.tier() == RecommendedProfile.Tier.MINIMAL) values.putAll(VisualPreset.LIGHT.values());
        values.putAll(rec.values());
        return new VisualPreset(ID, true, values);
    }

    /** The preset option; its description shows the measured tier, score,
     *  average fps and bound, or a locked note before any benchmark. */
    public static GenesisConfigPage.Preset option() {
        BenchmarkProfile profile = BenchmarkProfile.get();
        RecommendedProfile rec = recommendation();
        Component title = Component.translatable(HUB + "preset." + ID);
        if (profile == null || rec == null) {
            return new GenesisConfigPage.Preset(ID, title, Component.translatable(HUB + "preset." + ID + ".locked"), Component.translatable(HUB + "preset." + ID + ".locked"));
        }
        Component tier = Component.translatable(HUB + "tier." + rec.tier().id());
        // Arguments in order: tier name, score, average fps rounded to a whole number, and which
        // side bounds the frame.
        Component shown = Component.translatable(HUB + "preset." + ID + ".desc", tier, profile.score(), Math.round(profile.averageFps()), Component.translatable(HUB + (rec.gpuBound() ? "bound.gpu" : "bound.cpu")));
        return new GenesisConfigPage.Preset(ID, title, shown);
    }

    /** The hint for a setting the recommendation tunes, telling its
     *  recommended value and whether the live value matches it. */
    public static GenesisConfigPage.@Nullable Hint hint(String settingId) {
        RecommendedProfile rec = recommendation();
        if (rec == null) return null;
        // Ids the recommendation does not tune, and tuned ids with no matching setting, get no
        // hint.
        Object wanted = rec.values().get(settingId);
        VisualSetting setting = wanted == null ? null : VisualSettings.byId(settingId);
        if (setting == null) return null;
        Component value = valueText(setting, wanted);
        boolean met = matches(setting, wanted);
        return new GenesisConfigPage.Hint(Component.translatable(HUB + "hint", value), met, value);
    }

    /** A recommended value named the way its setting names it, falling back
     *  to the capitalized lowercase value. */
    private static Component valueText(VisualSetting setting, Object value) {
        if (setting instanceof VisualSetting.Number n && value instanceof Number number) {
            return n.format(number.doubleValue());
        }
        String id = String.valueOf(value);
        String lower = id.toLowerCase(Locale.ROOT);
        String key = "gui.genesis_horizon.settings." + setting.id() + "." + lower;
        // Example: "BALANCED" looks up the key ending ".balanced" and falls back to "Balanced".
        return Component.translatableWithFallback(key, lower.isEmpty() ? id : Character.toUpperCase(lower.charAt(0)) + lower.substring(1));
    }

    /** Whether the live value answers the recommendation; numbers match
     *  within half a step. */
    private static boolean matches(VisualSetting setting, Object wanted) {
        Object now = setting.read();
        if (setting instanceof VisualSetting.Number n && now instanceof Number have && wanted instanceof Number want) {
            // Example: with a step of 0.05, live 0.87 matches wanted 0.85 because the gap of 0.02
            // is under 0.025. The 1e-9 lets a gap of exactly half a step count as a match despite
            // rounding.
            return Math.abs(have.doubleValue() - want.doubleValue()) < n.step() / 2.0 + 1e-9;
        }
        return now.equals(wanted);
    }
}
