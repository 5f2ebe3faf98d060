/*
 * Builds the client-only side of the mod. It registers the client config and its settings screen,
 * client commands, HUD layers, sky and weather renderers, sprite sources, colour resolvers and
 * lighting hooks, split between the mod bus for registration events and the game bus for runtime
 * events. Some objects are kept in fields because one instance serves two roles, such as listening
 * to events and being drawn as a GUI layer, or feeding the debug overlay. On logout the HUD and
 * HorizonOverrides are cleared. The sky transition time is pushed from the config whenever that
 * config loads or reloads.
 */
package com.brarora.horizon;

import com.brarora.horizon.client.GenesisParticlesCommand;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.HorizonOverrides;
import com.brarora.horizon.client.atmosphere.AtmosphereController;
import com.brarora.horizon.client.atmosphere.AtmosphereSprites;
import com.brarora.horizon.client.atmosphere.SoftParticleRendering;
import com.brarora.horizon.client.atmosphere.WeatherParticlePatches;
import com.brarora.horizon.client.atmosphere.WeatherToneSpriteSource;
import com.brarora.horizon.client.color.DroughtColours;
import com.brarora.horizon.client.color.SeasonalFoliage;
import com.brarora.horizon.client.farming.CropTooltips;
import com.brarora.horizon.client.gui.GenesisDialScreen;
import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.settings.VisualSettingsCommand;
import com.brarora.horizon.client.gui.settings.VisualSettingsScreen;
import com.brarora.horizon.client.hud.GenesisHud;
import com.brarora.horizon.client.hud.HudDiagnostics;
import com.brarora.horizon.client.hud.LightningFlash;
import com.brarora.horizon.client.hud.RainLensOverlay;
import com.brarora.horizon.client.hud.SandstormOverlay;
import com.brarora.horizon.client.hud.SnowGlare;
import com.brarora.horizon.client.item.SeasonModelProperty;
import com.brarora.horizon.client.leaf.LeafThinningModels;
import com.brarora.horizon.client.leaf.LeafThinningSpriteSource;
import com.brarora.horizon.client.palette.GenesisPaletteCommand;
import com.brarora.horizon.client.palette.PaletteStore;
import com.brarora.horizon.client.render.ColouredBlockLights;
import com.brarora.horizon.client.render.DynamicLights;
import com.brarora.horizon.client.render.GenesisPostChain;
import com.brarora.horizon.client.render.LightEngine;
import com.brarora.horizon.client.sky.AuroraRenderer;
import com.brarora.horizon.client.sky.CelestialGlare;
import com.brarora.horizon.client.sky.CometSky;
import com.brarora.horizon.client.sky.HorizonBandRenderer;
import com.brarora.horizon.client.sky.LayeredClouds;
import com.brarora.horizon.client.sky.MeteorSky;
import com.brarora.horizon.client.sky.MilkyWayRenderer;
import com.brarora.horizon.client.sky.PlanetSky;
import com.brarora.horizon.client.sky.RainbowRenderer;
import com.brarora.horizon.client.sky.SandstormWallRenderer;
import com.brarora.horizon.client.sky.SkyEventsCommand;
import com.brarora.horizon.client.sky.StarField;
import com.brarora.horizon.client.snow.SnowCoverage;
import com.brarora.horizon.client.snow.SnowOverlayModels;
import com.brarora.horizon.client.snow.SnowOverlaySpriteSource;
import com.brarora.horizon.client.vfx.ProjectileTrails;
import com.brarora.horizon.client.weather.BreathFog;
import com.brarora.horizon.client.weather.GenesisWeatherRenderer;
import com.brarora.horizon.client.weather.ThunderDelay;
import com.brarora.horizon.environment.HorizonAttributeLayers;
import com.brarora.horizon.sky.SkyProfiles;

import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterCustomEnvironmentEffectRendererEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Uses the same mod id as GenesisHorizon but with dist CLIENT, so NeoForge constructs this class
 * only on a physical client, alongside the common entry point.
 */
@Mod(value = GenesisHorizon.MOD_ID, dist = Dist.CLIENT)
public final class GenesisHorizonClient {

    /**
     * Shared with the HudDiagnostics debug entry, so the overlay reports on the same instance that
     * is registered on the game bus.
     */
    private final AtmosphereController atmosphere = new AtmosphereController();
    private final SeasonalFoliage foliage = new SeasonalFoliage();
    /**
     * One instance is both registered on the game bus and installed as a GUI layer in
     * registerGuiLayers, so the layer draws from the object its listener updates.
     */
    private final RainLensOverlay rainLens = new RainLensOverlay();
    /**
     * Kept in a field so the logout listener can reset the same object that is drawn as a GUI
     * layer.
     */
    private final GenesisHud hud = new GenesisHud();

    public GenesisHorizonClient(final IEventBus modEventBus, final ModContainer modContainer) {
        // Client config, with the visual settings screen as its config screen.
        modContainer.registerConfig(ModConfig.Type.CLIENT, HorizonClientConfig.SPEC);
        // The config button in the mod list opens VisualSettingsScreen, with the calling screen as
        // its parent.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new VisualSettingsScreen(parent));
        modEventBus.addListener(RegisterGuiLayersEvent.class, this::registerGuiLayers);
        // Listening to both Loading and Reloading applies the air transition at first load and
        // again each time the client config changes.
        modEventBus.addListener(ModConfigEvent.Loading.class,
                GenesisHorizonClient::applyAirTransition);
        modEventBus.addListener(ModConfigEvent.Reloading.class,
                GenesisHorizonClient::applyAirTransition);

        //Client commands: particle and palette tools and the visual settings.
        GenesisParticlesCommand.register(NeoForge.EVENT_BUS);
        GenesisPaletteCommand.register(NeoForge.EVENT_BUS);
        VisualSettingsCommand.register(NeoForge.EVENT_BUS);
        SkyEventsCommand.register(NeoForge.EVENT_BUS);
        PaletteStore.install();
        atmosphere.register(NeoForge.EVENT_BUS);
        rainLens.register(NeoForge.EVENT_BUS);
        BreathFog.register(NeoForge.EVENT_BUS);
        LightningFlash.register(NeoForge.EVENT_BUS);
        ThunderDelay.register(NeoForge.EVENT_BUS);
        AtmosphereSprites.register(modEventBus);
        WeatherParticlePatches.register(modEventBus);
        SoftParticleRendering.register(modEventBus);
        //Sky renderers: aurora, stars, meteors, rainbow, horizon band and the sandstorm wall.
        AuroraRenderer.register(modEventBus);
        StarField.register(modEventBus);
        MeteorSky.register(modEventBus);
        RainbowRenderer.register(modEventBus);
        HorizonBandRenderer.register(modEventBus);
        SandstormWallRenderer.register(modEventBus);
        //Sun corona and moon, comets, planets, the Milky Way and the layered clouds.
        CelestialGlare.register(modEventBus);
        CometSky.register(modEventBus);
        PlanetSky.register(modEventBus);
        MilkyWayRenderer.register(modEventBus);
        LayeredClouds.register(modEventBus);
        //Post chain, lights and projectile trails.
        GenesisPostChain.register(modEventBus);
        DynamicLights.register(NeoForge.EVENT_BUS);
        ColouredBlockLights.register(NeoForge.EVENT_BUS);
        LightEngine.register(modEventBus);
        ProjectileTrails.register(modEventBus);
        // Foliage takes both buses, the mod bus for registration-time hooks and the game bus for
        // runtime events.
        foliage.register(modEventBus, NeoForge.EVENT_BUS);
        CropTooltips.register(NeoForge.EVENT_BUS);
        SeasonModelProperty.register(modEventBus);
        GenesisFont.register(modEventBus);
        // Clears per-connection state so HUD values and HorizonOverrides from one world or server
        // do not carry into the next session.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            hud.reset();
            HorizonOverrides.clear();
        });
        // Genesis entry on the debug overlay, shown in the default profile.
        modEventBus.addListener(RegisterDebugEntriesEvent.class, event -> {
            // Resolves to genesis_horizon:genesis. The same id both registers the entry and places
            // it in the default profile, so the two calls must use it identically.
            final Identifier id = Identifier.fromNamespaceAndPath(GenesisHorizon.MOD_ID, "genesis");
            event.register(id, new HudDiagnostics(atmosphere));
            // IN_OVERLAY makes the entry visible on the debug overlay by default in the default
            // profile, without the user switching it on.
            event.includeInProfile(id, DebugScreenProfile.DEFAULT, DebugScreenEntryStatus.IN_OVERLAY);
        });

        GenesisDialScreen.register();

        //The custom weather renderer behind the attribute layers
        modEventBus.addListener(RegisterCustomEnvironmentEffectRendererEvent.class,
                event -> event.registerWeatherEffectRenderer(
                        HorizonAttributeLayers.WEATHER_RENDERER, new GenesisWeatherRenderer()));
        //The layered clouds, chosen the same way
        modEventBus.addListener(RegisterCustomEnvironmentEffectRendererEvent.class,
                event -> event.registerCloudRenderer(
                        HorizonAttributeLayers.CLOUD_RENDERER, new LayeredClouds()));
        //Sprite sources for the snow overlay, weather tone and leaf thinning.
        modEventBus.addListener(RegisterSpriteSourcesEvent.class, event -> {
            // Binds each sprite source type id to its codec, so atlas definitions that name one of
            // these types can be decoded.
            event.register(SnowOverlaySpriteSource.TYPE_ID, SnowOverlaySpriteSource.CODEC);
            event.register(WeatherToneSpriteSource.TYPE_ID, WeatherToneSpriteSource.CODEC);
            event.register(LeafThinningSpriteSource.TYPE_ID, LeafThinningSpriteSource.CODEC);
        });
        //Colour resolvers: temperature for snow coverage, humidity for drought colours.
        modEventBus.addListener(RegisterColorHandlersEvent.ColorResolvers.class, event -> {
            // Registered as custom colour resolvers, which block colour lookups can query per
            // position for temperature and humidity based tints.
            event.register(SnowCoverage.TEMPERATURE_RESOLVER);
            event.register(DroughtColours.HUMIDITY_RESOLVER);
        });
        SnowOverlayModels.register(modEventBus);
        LeafThinningModels.register(modEventBus);
    }

    /**
     * ModConfigEvent fires for every config of this mod, including the server-type HorizonConfig,
     * so the spec check skips everything except the client config. For example, an AIR_TRANSITION
     * of 2.5 reaches SkyProfiles as 2.5f.
     */
    private static void applyAirTransition(final ModConfigEvent event) {
        if (event.getConfig().getSpec() != HorizonClientConfig.SPEC) {
            return;
        }
        SkyProfiles.setTransitionSeconds((float) HorizonClientConfig.AIR_TRANSITION.getAsDouble());
    }

    /**
     * Each registerAboveAll places its layer above every layer registered so far, so this order is
     * the draw order. Snow glare is lowest, then the sandstorm overlay, the rain lens and the HUD,
     * with the lightning flash drawn over all of them.
     */
    private void registerGuiLayers(final RegisterGuiLayersEvent event) {
        // SnowGlare, SandstormOverlay and LightningFlash get new instances here, while the rain
        // lens and the HUD reuse the field instances that also receive events.
        event.registerAboveAll(SnowGlare.layerId(), new SnowGlare());
        event.registerAboveAll(SandstormOverlay.layerId(), new SandstormOverlay());
        event.registerAboveAll(RainLensOverlay.layerId(), rainLens);
        event.registerAboveAll(GenesisHud.layerId(), hud);
        event.registerAboveAll(LightningFlash.layerId(), new LightningFlash());
    }
}
