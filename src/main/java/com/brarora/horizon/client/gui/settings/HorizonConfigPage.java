/*
 * Builds and registers the Horizon settings page with the core config registry, and supplies the
 * callbacks that page calls back into later. Each visual setting becomes a row, and the client and
 * server specs fill in the rest, with dotted ids sorted into categories and section headers by
 * prefix and key rules. The saved-preset list is shared state that is reloaded when the page opens
 * and after each save. Every preset callback (menu, active detection, apply, save) reads that
 * list, so they all see the same looks.
 */
package com.brarora.horizon.client.gui.settings;

import com.brarora.core.client.config.GenesisConfigCategory;
import com.brarora.core.client.config.GenesisConfigPage;
import com.brarora.core.client.config.GenesisConfigRegistry;
import com.brarora.core.client.config.GenesisConfigSection;
import com.brarora.core.client.config.GenesisConfigUnit;
import com.brarora.core.client.perf.BenchmarkHub;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.compat.Compatibility;
import com.brarora.horizon.client.gui.GenesisPaletteScreen;
import com.brarora.horizon.client.palette.GenesisPalette;
import com.brarora.horizon.client.particle.ParticleEditor;
import com.brarora.horizon.client.particle.ParticleEditorScreen;
import com.brarora.horizon.client.perf.RecommendedLook;
import com.brarora.horizon.config.HorizonConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/// The declarative page for the Horizon mod — it fills a generic [GenesisConfigPage]
/// with the Horizon settings and integrations.
///
/// [VisualSettings] declares the settings and the [VisualSetting.Group] each one
/// belongs to; the [Compatibility] and [BenchmarkHub] findings arrive as notices;
/// presets are resolved and applied through [#applyPreset].
public final class HorizonConfigPage {
    /**
     * Prefix for every translation key on this page; each row's label is this plus the setting id,
     * and its description is that label plus ".desc".
     */
    private static final String KEY = "gui.genesis_horizon.settings.";
    private static final String HUB = KEY + "hub.";
    /**
     * Menu ids of user-saved looks carry this prefix, which keeps them apart from the unprefixed
     * built-in ids even if a saved look shares a built-in's name.
     */
    private static final String SAVED = "saved:";
    /**
     * User-saved looks. The list starts empty, is replaced when the page opens and after each
     * save, and is read by the menu, id lookup, active detection and save naming.
     */
    private static List<VisualPreset> saved = List.of();

    private HorizonConfigPage() {}

    /// Registers the Horizon page with the core's config registry.
    ///
    /// One row is added per setting from [VisualSettings]; the client and server
    /// specs supply the remaining values.
    public static void register() {
        var page =
                GenesisConfigRegistry.mod("genesis_horizon")
                        .accent(0xFFE0C070)
                        .source(ModConfig.Type.CLIENT, HorizonClientConfig.SPEC);
        // The switch over the setting covers Toggle, Choice and Number with no default. Each value
        // is cast to the spec type the matching page method takes, and the unit is looked up by
        // the name of the setting's own unit.
        for (VisualSetting setting : VisualSettings.all()) {
            var category = categoryOf(setting.group());
            var label = KEY + setting.id();
            var description = label + ".desc";
            switch (setting) {
                case VisualSetting.Toggle toggle ->
                        page.toggle(
                                (ModConfigSpec.BooleanValue) toggle.value(),
                                category,
                                label,
                                description);
                case VisualSetting.Choice choice ->
                        page.choice(choice.choice(), category, label, description);
                case VisualSetting.Number number ->
                        page.slider(
                                (ModConfigSpec.ConfigValue<? extends Number>) number.value(),
                                category,
                                GenesisConfigUnit.valueOf(number.unit().name()),
                                label,
                                description);
            }
        }
        // The client spec puts every path under VISUALS, while server paths are sorted by
        // serverCategory. The three HUD keys get explicit units for their sliders.
        page
                .spec(
                        ModConfig.Type.CLIENT,
                        HorizonClientConfig.SPEC,
                        path -> GenesisConfigCategory.VISUALS)
                .spec(
                        ModConfig.Type.SERVER,
                        HorizonConfig.SPEC,
                        HorizonConfigPage::serverCategory)
                .unit("hud.offset_x", GenesisConfigUnit.PLAIN)
                .unit("hud.offset_y", GenesisConfigUnit.PLAIN)
                .unit("hud.opacity", GenesisConfigUnit.PERCENT)
                .sections(HorizonConfigPage::section)
                .presets(
                        new GenesisConfigPage.Presets(
                                GenesisConfigCategory.VISUALS,
                                KEY + "hub.preset",
                                KEY + "hub.preset.custom",
                                HorizonConfigPage::presetOptions,
                                HorizonConfigPage::activePreset,
                                HorizonConfigPage::applyPreset,
                                HorizonConfigPage::savePreset,
                                java.util.List.of(GenesisConfigCategory.PERFORMANCE)))
                .notices(HorizonConfigPage::notices)
                .hints(RecommendedLook::hint)
                // Live integration state: entering the page re-scans the mods and re-imports
                // the exchange folder, so a pack added between visits shows up without a restart.
                .onOpen(
                        () -> {
                            // The order matters here: mods are rescanned first, then the exchange
                            // folder is imported, and only then is the saved list re-read, so
                            // newly imported looks are already in the menu.
                            Compatibility.refresh();
                            PresetLibrary.importAll();
                            saved = PresetLibrary.saved();
                        })
                .action(
                        new GenesisConfigPage.Action(
                                KEY + "colours",
                                KEY + "colours.tip",
                                HorizonConfigPage::openPalette,
                                HorizonConfigPage::inWorld))
                .action(
                        new GenesisConfigPage.Action(
                                KEY + "particle_editor",
                                KEY + "particle_editor.tip",
                                HorizonConfigPage::openParticleEditor,
                                HorizonConfigPage::inWorld))
                .register();
    }

    /// The category each group's settings are shown in.
private static GenesisConfigCategory categoryOf(VisualSetting.Group group) {
        // Several groups share a category; ATMOSPHERE, PARTICLES and SKY all land on VISUALS,
        // which is why notices gathers every group matching a category.
        return switch (group) {
            case ATMOSPHERE, PARTICLES, SKY -> GenesisConfigCategory.VISUALS;
            case SOUND -> GenesisConfigCategory.GENERAL;
            case PERFORMANCE -> GenesisConfigCategory.PERFORMANCE;
        };
}

/**
 * Expects a non-empty path of spec keys, outermost first.
 */
private static GenesisConfigCategory serverCategory(List<String> path) {
        // The last key is checked before the top-level one, so budget keys land on PERFORMANCE
        // from any branch. For example, ["farming", "radius"] gives PERFORMANCE, while ["farming",
        // "growth"] gives GENERAL.
        var key = path.get(path.size() - 1);
        if (key.equals("radius") || key.equals("attempts_per_tick")) {
            return GenesisConfigCategory.PERFORMANCE;
        }
        return path.get(0).equals("farming") ? GenesisConfigCategory.GENERAL : GenesisConfigCategory.CLIMATE;
}

/**
 * Builds a header whose translation key is the hub prefix plus "section." plus the id.
 */
private static GenesisConfigSection section(String id, String icon, int order) {
        return new GenesisConfigSection(id, HUB + "section." + id, icon, order);
    }

    /// Section headers with their icons and sort order.
private static final GenesisConfigSection SKY = section("sky", "🌌", 0);
    /**
     * The order values only matter relative to the other headers shown in the same category, so
     * equal values such as the several zeros do not collide across pages.
     */
    private static final GenesisConfigSection LIGHTING = section("lighting", "💡", 3);
    private static final GenesisConfigSection CLOUDS = section("clouds", "☁", 5);
    private static final GenesisConfigSection VFX = section("vfx", "🎆", 12);
    private static final GenesisConfigSection PARTICLES = section("particles", "✨", 10);
    private static final GenesisConfigSection FOLIAGE = section("foliage", "🍂", 20);
    private static final GenesisConfigSection HUD = section("hud", "🖥", 30);
    private static final GenesisConfigSection STORM = section("storm", "⚡", 0);
    private static final GenesisConfigSection FARMING = section("farming", "🌾", 10);
    private static final GenesisConfigSection SEASONS = section("seasons", "🗓", 0);
    private static final GenesisConfigSection TEMPERATURE = section("temperature", "🌡", 10);
    private static final GenesisConfigSection EFFECTS = section("effects", "🔁", 20);
    private static final GenesisConfigSection SPRING = section("spring", "🌱", 30);
    private static final GenesisConfigSection SUMMER = section("summer", "☀", 31);
    private static final GenesisConfigSection AUTUMN = section("autumn", "🍁", 32);
    private static final GenesisConfigSection WINTER = section("winter", "❄", 33);
    private static final GenesisConfigSection SNOW = section("snow", "⛄", 40);
    private static final GenesisConfigSection WET_GROUND = section("wet_ground", "💧", 50);
    private static final GenesisConfigSection SANDSTORM = section("sandstorm", "🏜", 60);
    private static final GenesisConfigSection CLIENT_COST = section("client_cost", "🖥", 0);
    private static final GenesisConfigSection SERVER_BUDGET = section("server_budget", "🗄", 10);
    private static final GenesisConfigSection CHUNKS = section("chunks", "🧱", 20);
    private static final GenesisConfigSection DYNAMIC_LIGHTS = section("dynamic_lights", "🔦", 5);

/**
 * Maps a dotted setting id to its header, or returns null for ids that fit no rule. The special
 * cases are tested first, and their order decides which rule wins. For example,
 * "atmosphere.particle_density" reaches CLIENT_COST before the atmosphere prefix is ever
 * consulted.
 */
private static @Nullable GenesisConfigSection section(String id) {
        // If the id has no dot, lastIndexOf gives -1, so the whole id becomes the last key.
        var last = id.substring(id.lastIndexOf('.') + 1);
if (last.equals("radius") || last.equals("attempts_per_tick")) return SERVER_BUDGET;
if (id.equals("atmosphere.particle_density") || id.equals("foliage.refresh_steps") || id.equals("performance.offscreen_particles")) return CLIENT_COST;
if (id.startsWith("performance.chunk_")) return CHUNKS;
if (id.startsWith("performance.dynamic_lights")) return DYNAMIC_LIGHTS;
        // Takes the text before the first dot. For an id with no dot the index is clamped to 0,
        // the prefix is empty, and the default returns null.
        return switch (id.substring(0, Math.max(0, id.indexOf('.')))) {
            case "sky" -> SKY;
            case "lighting" -> LIGHTING;
            case "clouds" -> CLOUDS;
            case "vfx" -> VFX;
            case "hud" -> HUD;
// Breath fog is the one foliage id shown with the particles instead.
case "foliage" -> id.equals("foliage.breath_fog") ? PARTICLES : FOLIAGE;
case "atmosphere" -> atmosphereSection(last);
case "weather" -> weatherSection(id);
// Crop tooltips sit under the HUD header rather than with the other farming settings.
case "farming" -> id.equals("farming.crop_tooltips") ? HUD : FARMING;
case "seasons" -> SEASONS;
case "climate" -> TEMPERATURE;
case "effects" -> EFFECTS;
case "snow" -> SNOW;
case "wet_ground" -> WET_GROUND;
case "sandstorm" -> SANDSTORM;
default -> null;
};
}

private static GenesisConfigSection atmosphereSection(String key) {
        // Only the last key is tested. "particles", any "_density" key and any key starting with
        // "rain_lens" go to PARTICLES, and everything else in atmosphere goes to SKY.
        return key.equals("particles") || key.endsWith("_density") || key.startsWith("rain_lens") ? PARTICLES : SKY;
}

private static GenesisConfigSection weatherSection(String id) {
        // The season is read from the second id segment. For example, "weather.summer.x" gives
        // SUMMER, and an id with no season segment falls through to STORM, or to PARTICLES for
        // custom_rendering.
        if (id.startsWith("weather.spring.")) return SPRING;
        if (id.startsWith("weather.summer.")) return SUMMER;
        if (id.startsWith("weather.autumn.")) return AUTUMN;
        if (id.startsWith("weather.winter.")) return WINTER;
return id.equals("weather.custom_rendering") ? PARTICLES : STORM;
}

/// The built-in preset ids, in menu order.
private static final List<String> BUILT_IN_IDS =
            List.of("recommended", "cinematic", "balanced", "performance");

    /// Resolves a built-in id to its preset; any other id falls back to the realistic one.
private static @Nullable VisualPreset builtIn(String id) {
        // "balanced" has no case of its own and reaches the default, so it resolves to REALISTIC.
        return switch (id) {
            case "recommended" -> RecommendedLook.preset();
            case "cinematic" -> VisualPreset.CINEMATIC;
            case "performance" -> VisualPreset.LIGHT;
            default -> VisualPreset.REALISTIC;
        };
}

    /// The menu: the recommended option first, then the other built-ins, then the
/// user-saved looks.
private static List<GenesisConfigPage.Preset> presetOptions() {
        var options = new ArrayList<GenesisConfigPage.Preset>();
        // The recommended entry comes from RecommendedLook rather than a translated label, so the
        // loop below skips its id to avoid listing it twice.
        options.add(RecommendedLook.option());
        for (String id : BUILT_IN_IDS) {
            if (id.equals("recommended")) continue;
            options.add(new GenesisConfigPage.Preset(id, Component.translatable(HUB + "preset." + id), Component.translatable(HUB + "preset." + id + ".desc")));
        }
        for (VisualPreset preset : saved) {
            // A saved option's label is a translated template filled with the preset's id.
            options.add(new GenesisConfigPage.Preset(
                    SAVED + preset.id(),
                    Component.translatable(HUB + "preset.saved_label", preset.id()),
                    preset.description()));
        }
        return options;
    }

    /// Resolves an option id back to its preset — built-in ids carry no prefix, saved
/// ones the [#SAVED] prefix.
private static @Nullable VisualPreset byId(String id) {
        // For "saved:Foo" the name "Foo" is searched in the current saved list; if it is not
        // there, the result is null rather than a built-in.
        if (id.startsWith(SAVED)) {
            var name = id.substring(SAVED.length());
            for (VisualPreset preset : saved) if (preset.id().equals(name)) return preset;
            return null;
        }
        return builtIn(id);
    }

    /// The option whose values match the live config, or null while the player
/// tuned something that matches no preset. Built-ins are checked before saved looks.
private static @Nullable String activePreset() {
        // Presets are checked in list order and the first active one wins, so the recommended look
        // is reported over any other preset whose values happen to match it.
        for (String id : BUILT_IN_IDS) {
            var preset = builtIn(id);
            if (preset != null && preset.isActive()) return id;
        }
        for (VisualPreset preset : saved) if (preset.isActive()) return SAVED + preset.id();
        return null;
    }

    private static void applyPreset(String id) {
        var preset = byId(id);
        // An unknown saved id resolves to null and is ignored, so the config stays unchanged.
        if (preset != null) preset.apply();
    }

    /// Saves the current values under a generated name that is not taken yet and
/// returns the message describing the outcome.
private static @Nullable Component savePreset() {
        // Naming starts one past the count of saved looks and counts up until it finds a free
        // name. For example, with two saved looks it tries name 3, and if an imported look already
        // uses that name, it tries 4.
        int number = saved.size() + 1;
        String name;
        do {
            name = Component.translatable(HUB + "preset.saved_name", number++).getString();
            // An imported preset may already use the next default name.
} while (byId(SAVED + name) != null);
        var kept = PresetLibrary.save(name);
        // The list is re-read after saving, so the menu and active detection include the new look.
        saved = PresetLibrary.saved();
        // A null result from the library means the save failed, and the failure message is
        // returned instead.
        return kept == null
                ? Component.translatable(KEY + "preset.save_failed")
                : Component.translatable(KEY + "preset.saved_named", kept.label(), kept.values().size());
    }

    private static java.util.List<GenesisConfigPage.Notice> notices(GenesisConfigCategory category) {
        List<VisualSetting.Group> groups = new ArrayList<>();
// Collects every group whose settings display on this category, since one category can hold
// several groups.
for (var group : VisualSetting.Group.values()) if (categoryOf(group).equals(category)) groups.add(group);
        var notices = new ArrayList<GenesisConfigPage.Notice>();
        // Benchmark notices appear on the performance page only, ahead of the compatibility ones.
        if (category.equals(GenesisConfigCategory.PERFORMANCE)) notices.addAll(BenchmarkHub.notices());
        for (VisualSetting.Group group : groups) {
            for (Compatibility.Finding finding : Compatibility.on(group)) {
                var fix = finding.fix();
                // A notice is flagged as a warning only when the finding's severity is WARN. When
                // a fix exists, it is wrapped so compatibility is rescanned right after it runs,
                // letting resolved findings drop out of the list.
                notices.add(new GenesisConfigPage.Notice(
                        finding.title(), finding.detail(),
                        finding.severity() == Compatibility.Severity.WARN,
                        finding.fixLabel(),
                        fix == null ? null : () -> { fix.run(); Compatibility.refresh(); }));
            }
}
        return notices;
    }

    private static boolean inWorld() {
        // Serves as the availability check for both world-dependent actions.
        return Minecraft.getInstance().level != null;
    }

    private static Screen openPalette(Screen parent) {
        var minecraft = Minecraft.getInstance();
        // Loads the palette from the level's registries when a world is open.
if (minecraft.level != null) GenesisPalette.open(minecraft.level.registryAccess());
        // Without a level, the palette screen still opens, just without loading the palette first.
        return new GenesisPaletteScreen(parent);
    }

    /// Opens the [ParticleEditor] when it loads from the level's registries; otherwise stays on the parent.
    private static Screen openParticleEditor(Screen parent) {
        var minecraft = Minecraft.getInstance();
        // If no world is open or the editor fails to load, the parent screen is returned, so the
        // player stays where they were.
        if (minecraft.level != null && ParticleEditor.open(minecraft.level.registryAccess())) return new ParticleEditorScreen(parent);
        return parent;
    }
}
