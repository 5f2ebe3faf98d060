package com.brarora.horizon.client.compat;

import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.gui.settings.VisualSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Other installed mods and settings that can get in Genesis Horizon's way.
 *
 * <p>Findings are grouped by settings page; {@link #on} reads the ones for a page.
 */
public final class Compatibility {

    /** Translation keys for {@link Finding}, under {@code gui.genesis_horizon.compat}. */
    public static final String KEY = "gui.genesis_horizon.compat.";

    /** How much a finding asks of the reader. */
    public enum Severity {
        /** A note; the player should know, but nothing is broken. */
        NOTE,
        /** The finding will degrade or contradict something they might want. */
        WARN
    }

    /**
     * One thing worth telling the player about.
     *
     * <p>{@code title}, {@code detail} and the fix label are built when they are
     * drawn, not here, so they follow the language in use at that time.
     *
     * @param fix   what to do about it, or {@code null} when there is nothing to
     *              change from here. A finding without one is information.
     * @param args  what the detail is about, such as a mod's display name
     */
    public record Finding(VisualSetting.Group page, Severity severity, String key,
                          List<Object> args, @Nullable Runnable fix, @Nullable String fixKey) {

        /**
         * The list is copied, so later changes to the caller's list don't show here; List.copyOf
         * also throws on a null element, so args must not contain null.
         */
        public Finding {
            args = List.copyOf(args);
        }

        /** The one-line statement, drawn next to the control it is about. */
        public Component title() {
            return Component.translatable(KEY + key + ".title", args.toArray());
        }

        /** The paragraph that says what to do about it. */
        public Component detail() {
            return Component.translatable(KEY + key + ".detail", args.toArray());
        }

        /** The button label, when there is something to do from here. */
        public @Nullable Component fixLabel() {
            return fixKey == null ? null : Component.translatable(KEY + fixKey);
        }
    }

    private static final List<String> PARTICLE_MODS = List.of("particlerain");
    private static final List<String> ATMOSPHERE_MODS = List.of("atmospherics");
    private static final List<String> SNOW_MODS = List.of("mr_better_snowybiome");
    /** Mods that turn the seasons. */
    private static final List<String> SEASON_MODS = List.of(
            "sereneseasons", "seasons", "simpleseasons");
    private static final List<String> FAR_VIEW_MODS = List.of("distanthorizons");

    /**
     * What the last scan found; {@code null} until one has run.
     *
     * <p>A scan runs when first asked for, then it is held. {@link #refresh} drops
     * it and the next {@link #scan} rebuilds. Nothing here ages out on its own.
     */
    private static @Nullable List<Finding> found;

    private Compatibility() {
    }

    /** Everything worth the player's attention, built once and then held. */
    public static List<Finding> scan() {
        // The field is read once, so the list returned is the one that was checked, even if
        // refresh() clears the field in between.
        List<Finding> current = found;
        if (current == null) {
            current = build();
            found = current;
        }
        return current;
    }

    /** Drop the held scan so the next {@link #scan} reads the world again. */
    public static void refresh() {
        found = null;
    }

    /**
     * Everything worth saying next to a control on {@code page}, warnings first.
     */
    public static List<Finding> on(VisualSetting.Group page) {
        return scan().stream()
                .filter(finding -> finding.page() == page)
                .sorted((left, right) -> right.severity().compareTo(left.severity()))
                .toList();
    }

    private static List<Finding> build() {
        List<Finding> findings = new ArrayList<>();

        // This order is the order in which equal-severity findings show on a page.
        shaderPacks(findings);
        sodium(findings);
        seasonMods(findings);
        overlappingMods(findings);
        farView(findings);

        // The held list is unmodifiable, so no caller of scan() can change what later callers see.
        return List.copyOf(findings);
    }

    // Shaders

    private static void shaderPacks(List<Finding> findings) {
        if (!ShaderPacks.installed()) {
            // The common case, and the one that says nothing.
            return;
        }
        if (!ShaderPacks.inUse()) {
            // A shader loader is installed and no pack is selected: vanilla
            // rendering, and every layer is reachable.
            findings.add(new Finding(VisualSetting.Group.SKY, Severity.NOTE,
                    "shader_idle", List.of(ShaderPacks.name()), null, null));
            return;
        }

        // There is no fix for this finding, because the pack is chosen outside these settings.
        findings.add(new Finding(VisualSetting.Group.SKY, Severity.WARN,
                "shader_active", List.of(ShaderPacks.name()), null, null));
    }

    private static void sodium(List<Finding> findings) {
        if (!SodiumOptions.present() || !SodiumOptions.fogOcclusionOn()) {
            return;
        }
        findings.add(new Finding(VisualSetting.Group.ATMOSPHERE, Severity.WARN,
                "sodium_fog_occlusion", List.of(SodiumOptions.owner()), () -> {
                    SodiumOptions.turnFogOcclusionOff();
                    refresh();
                }, "sodium_fog_occlusion.fix"));
    }

    private static void seasonMods(List<Finding> findings) {
        // Only the first loaded mod in SEASON_MODS is named, even when several are loaded.
        String mod = firstLoaded(SEASON_MODS);
        if (mod == null) {
            return;
        }
        findings.add(new Finding(VisualSetting.Group.ATMOSPHERE, Severity.WARN,
                "season_mod", List.of(nameOf(mod)), null, null));
    }

    // Mods that draw in the layer's place

    private static void overlappingMods(List<Finding> findings) {
        String particles = firstLoaded(PARTICLE_MODS);
        // The warning only shows while at least one of the two layers is on. Its fix turns both
        // off.
        if (particles != null
                && (HorizonClientConfig.WEATHER_RENDERING.getAsBoolean()
                || HorizonClientConfig.PARTICLES.getAsBoolean())) {
            findings.add(new Finding(VisualSetting.Group.PARTICLES, Severity.WARN,
                    "particle_mod", List.of(nameOf(particles)), () ->
                    standDown(HorizonClientConfig.WEATHER_RENDERING,
                            HorizonClientConfig.PARTICLES), "stand_down"));
        }

        String atmosphere = firstLoaded(ATMOSPHERE_MODS);
        if (atmosphere != null && HorizonClientConfig.ATMOSPHERE.getAsBoolean()) {
            findings.add(new Finding(VisualSetting.Group.ATMOSPHERE, Severity.WARN,
                    "atmosphere_mod", List.of(nameOf(atmosphere)), () ->
                    standDown(HorizonClientConfig.ATMOSPHERE), "stand_down"));
        }

        String snow = firstLoaded(SNOW_MODS);
        if (snow != null && HorizonClientConfig.SNOW_OVERLAY.getAsBoolean()) {
            findings.add(new Finding(VisualSetting.Group.ATMOSPHERE, Severity.WARN,
                    "snow_mod", List.of(nameOf(snow)), () ->
                    standDown(HorizonClientConfig.SNOW_OVERLAY), "stand_down"));
        }
    }

    // A far view the player already chose

    private static void farView(List<Finding> findings) {
        String mod = firstLoaded(FAR_VIEW_MODS);
        if (mod == null) {
            return;
        }
        findings.add(new Finding(VisualSetting.Group.ATMOSPHERE, Severity.NOTE,
                "far_view", List.of(nameOf(mod)), null, null));
    }

    // Shared plumbing

    /**
     * Turn a set of layers off and persist it.
     *
     * <p>This writes the player's config, so it is only called from a finding's fix.
     */
    private static void standDown(ModConfigSpec.BooleanValue... layers) {
        for (ModConfigSpec.BooleanValue layer : layers) {
            layer.set(false);
        }
        // Save once for the group, not per flip.
        if (layers.length > 0) {
            layers[0].save();
        }
        // Without this, the held scan would keep offering a fix that has already been applied.
        refresh();
    }

    /**
     * The list order is the priority: an earlier id wins over a later one.
     */
    private static @Nullable String firstLoaded(List<String> ids) {
        for (String id : ids) {
            if (ModList.get().isLoaded(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * The name the player sees, falling back to the id when the mod is not found.
     */
    public static String nameOf(String id) {
        // If an id has no container, the raw id is shown instead, so the text is never empty.
        return ModList.get().getModContainerById(id)
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(id);
    }
}
