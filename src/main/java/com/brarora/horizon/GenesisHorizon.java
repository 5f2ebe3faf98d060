/*
 * Builds the common side of the mod at load time. It registers the server config, registries and
 * network channels, then creates each seasonal controller once. That same controller object goes
 * to the game event bus and to the command, dial actions, attribute layers or temperature
 * contributor that read or drive it. Registration-time hooks go on the mod bus, while runtime
 * listeners go on the game bus. Payloads carry sandstorm and rainbow state to clients, and dial
 * payloads from clients are applied on the server through DialActions.
 */
package com.brarora.horizon;

import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.environment.GenesisEnvironment;
import com.brarora.horizon.client.weather.ClientRainbow;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.climate.SeasonalTemperature;
import com.brarora.horizon.command.GenesisCommand;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.dial.DialActions;
import com.brarora.horizon.effects.DryBiomes;
import com.brarora.horizon.effects.RainbowController;
import com.brarora.horizon.effects.SandstormController;
import com.brarora.horizon.effects.SeasonalWeatherController;
import com.brarora.horizon.effects.SeasonalWildlife;
import com.brarora.horizon.effects.SnowCoverController;
import com.brarora.horizon.effects.SnowTrails;
import com.brarora.horizon.effects.WetGroundController;
import com.brarora.horizon.environment.HorizonAttributeLayers;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.farming.SeasonalFarming;
import com.brarora.horizon.network.DialActionPayload;
import com.brarora.horizon.network.DialBiomePayload;
import com.brarora.horizon.network.RainbowPayload;
import com.brarora.horizon.network.SandstormPayload;
import com.brarora.horizon.registry.HorizonRegistries;
import com.brarora.horizon.season.SeasonInstaller;
import com.brarora.horizon.sky.HorizonAttributes;
import com.brarora.horizon.sky.SkyProfiles;
import com.brarora.horizon.weather.MeteorShowers;
import com.brarora.horizon.weather.NaturalCalendar;
import com.brarora.horizon.weather.StormPalette;
import com.brarora.horizon.weather.WeatherParticle;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.slf4j.Logger;

/**
 * Horizon's common entry point: wires configs, registries, network payloads and the
 * seasonal weather controllers.
 */
@Mod("genesis_horizon")
public final class GenesisHorizon {

    public static final String MOD_ID = "genesis_horizon";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Temperature added while a sandstorm is active over a sky-exposed dry biome. */
    private static final float SANDSTORM_HEAT = 0.1f;

    /**
     * Each controller here is created once per mod instance. The same object is registered on the
     * game bus and also handed to GenesisCommand, DialActions, HorizonAttributeLayers or the
     * sandstorm contributor, so a command or dial acts on the state those listeners use.
     */
    private final SeasonalWeatherController weatherController = new SeasonalWeatherController();
    private final SnowCoverController snowController = new SnowCoverController();
    private final WetGroundController wetGroundController = new WetGroundController();
    private final SandstormController sandstormController = new SandstormController();
    private final SeasonalFarming farming = new SeasonalFarming();
    private final RainbowController rainbowController = new RainbowController();

    public GenesisHorizon(final IEventBus modEventBus, final ModContainer modContainer) {
        // Registered as a SERVER config, so its values come from the running server; the client
        // entry point compares specs so that events for this config are ignored there.
        modContainer.registerConfig(ModConfig.Type.SERVER, HorizonConfig.SPEC);

        HorizonRegistries.register(modEventBus);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, GenesisHorizon::registerPayloads);
        // Installs SeasonalTemperature as the provider GenesisClimate uses from this point on.
        GenesisClimate.setProvider(new SeasonalTemperature());
        SeasonInstaller.register(NeoForge.EVENT_BUS);
        new GenesisCommand(weatherController, sandstormController, rainbowController)
                .register(NeoForge.EVENT_BUS);
        // Dial actions go through Horizon's sandstorm and weather controllers.
        DialActions.bind(sandstormController, weatherController);

        weatherController.register(NeoForge.EVENT_BUS);
        snowController.register(NeoForge.EVENT_BUS);
        SnowTrails.register(NeoForge.EVENT_BUS);
        wetGroundController.register(NeoForge.EVENT_BUS);
        sandstormController.register(NeoForge.EVENT_BUS);
        rainbowController.register(NeoForge.EVENT_BUS);
        SeasonalWildlife.register(NeoForge.EVENT_BUS);
        // CropClimate, like the attribute, sky and meteor registrations further down, takes the
        // mod bus rather than the game bus the controllers use.
        CropClimate.register(modEventBus);

        //Weather-particle sets and storm palettes are synced datapack registries.
        modEventBus.addListener(DataPackRegistryEvent.NewRegistry.class, event -> {
            // The codec is passed twice, once for data and once for the network; supplying a
            // network codec makes NeoForge send the registry to clients, and reusing the full
            // codec sends each entry unchanged.
            event.dataPackRegistry(WeatherParticle.REGISTRY, WeatherParticle.SET_CODEC,
                    WeatherParticle.SET_CODEC);
            event.dataPackRegistry(StormPalette.REGISTRY, StormPalette.SET_CODEC,
                    StormPalette.SET_CODEC);
        });

        // Receives the same sandstorm controller instance that is registered on the game bus
        // above.
        HorizonAttributeLayers.register(sandstormController);
        HorizonAttributes.register(modEventBus);
        SkyProfiles.register(modEventBus);
        MeteorShowers.register(modEventBus);
        NaturalCalendar.register(NeoForge.EVENT_BUS);

        // The conditional binds more loosely than &&, so the whole conjunction decides between
        // SANDSTORM_HEAT and 0. Storm activity is read from ClientSandstorm on the client, which
        // the sandstorm payload updates, and from the controller on the server. For example, an
        // open dry biome during an active storm yields 0.1, and the same spot under a roof yields
        // 0.
        GenesisEnvironment.registerContributor(
                Identifier.fromNamespaceAndPath(MOD_ID, "sandstorm"),
                (level, pos, context) -> context.base().skyExposed()
                        && DryBiomes.hasSandstorms(context.base().biome())
                        && (level.isClientSide()
                        ? ClientSandstorm.isActive() : sandstormController.isActive())
                        ? SANDSTORM_HEAT : 0f);
        farming.register(NeoForge.EVENT_BUS);

        LOGGER.debug("Genesis: Horizon loaded");
    }

    /** Network channels: sandstorm and rainbow state to clients, dial actions to the server. */
    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // The version string "1" is compared with the peer's channel version, so it has to change
        // when any payload codec changes. optional() lets a connection proceed when the other side
        // does not have this channel.
        event.registrar(MOD_ID).versioned("1").optional()
                .playToClient(SandstormPayload.TYPE, SandstormPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> ClientSandstorm.set(
                                payload.strengthFraction(), payload.approachFraction())))
                .playToClient(RainbowPayload.TYPE, RainbowPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> ClientRainbow.set(
                                payload.startTick(), payload.endTick())))
                .playToServer(DialActionPayload.TYPE, DialActionPayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            // Handlers defer their work to the main thread through enqueueWork.
                            // The sender must be a ServerPlayer before a dial action runs; any
                            // other sender is dropped without effect.
                            if (context.player() instanceof ServerPlayer player) {
                                DialActions.apply(player, payload.action(), payload.value());
                            }
                        }))
                .playToServer(DialBiomePayload.TYPE, DialBiomePayload.STREAM_CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            if (context.player() instanceof ServerPlayer player) {
                                DialActions.teleportToBiome(player, payload.biome());
                            }
                        }));
    }
}
