/*
 * Builds the /genesis subcommands for season weather, the effects flag, sandstorms, climate,
 * calendar events, sky channels and crop probes, and sends each handler's findings back as chat
 * text. register attaches a listener that builds the tree only when the server raises
 * RegisterCommandsEvent. It also adds help lines to the shared listing right away. The three
 * controllers passed to the constructor serve the instance handlers: the weather roll, sandstorm
 * start, stop and query, and the rainbow line of the sky query. The static handlers read only
 * config, core time and climate APIs. Each handler's return value is the command result; several
 * return 0 for a valid but negative state rather than for an error.
 */
package com.brarora.horizon.command;

import static com.brarora.core.command.CommandFeedback.decimal;
import static com.brarora.core.command.CommandFeedback.onOff;
import static com.brarora.core.command.CommandFeedback.realDuration;
import static com.brarora.core.command.CommandFeedback.season;
import static com.brarora.core.command.CommandFeedback.value;
import static com.brarora.core.command.CommandFeedback.yesNo;

import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.command.CommandFeedback;
import com.brarora.core.command.GenesisCoreCommands;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.core.world.GenesisTimeManager;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.effects.DryBiomes;
import com.brarora.horizon.effects.RainbowController;
import com.brarora.horizon.effects.SandstormController;
import com.brarora.horizon.effects.SeasonalWeatherController;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.farming.CropFertility;
import com.brarora.horizon.farming.FarmingText;
import com.brarora.horizon.sky.HorizonAttributes;
import com.brarora.horizon.sky.SkyProfiles;
import com.brarora.horizon.weather.AuroraActivity;
import com.brarora.horizon.weather.MeteorShowers;
import com.brarora.horizon.weather.NaturalCalendar;
import com.brarora.horizon.weather.Rainbow;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * Genesis Horizon's part of {@code /genesis}: season weather and effects,
 * sandstorms, climate and calendar queries, the sky query and the crop
 * growth probe. The time commands themselves live in
 * {@link com.brarora.core.command.GenesisCoreCommands GenesisCoreCommands}.
 *
 * <p>{@code /genesis crop [pos]}: a read-only growth probe. Without a position
 * the block the player is looking at (within six blocks) is probed, otherwise
 * the source's own position or the given one.
 */
public final class GenesisCommand {
    /**
     * Feedback helper bound to this module's translation prefix; the short keys used below, such
     * as calendar.no_events, are handed to it rather than full keys, while the crop probe's
     * time.unavailable goes through CommandFeedback.CORE instead.
     */
    private static final CommandFeedback F = new CommandFeedback("commands.genesis_horizon.");

    /**
     * Result codes returned to Brigadier; queries use FAILURE to mirror an off or inactive state,
     * not only for errors.
     */
    private static final int SUCCESS = 1;
    private static final int FAILURE = 0;

    /**
     * Twenty ticks per second times sixty; converts the sandstorm minutes argument, so 5 minutes
     * becomes 6000 ticks.
     */
    private static final int TICKS_PER_MINUTE = 1200;

    /**
     * Controllers shared with the rest of the module; handlers here only trigger or read them and
     * never replace them.
     */
    private final SeasonalWeatherController weatherController;
    private final SandstormController sandstormController;
    private final RainbowController rainbowController;

    public GenesisCommand(SeasonalWeatherController weatherController, SandstormController sandstormController,
                          RainbowController rainbowController) {
        this.weatherController = weatherController;
        this.sandstormController = sandstormController;
        this.rainbowController = rainbowController;
    }

    /**
     * Registers the command listener on the game bus and adds this module's
     * lines to the shared help listing.
     */
    public void register(IEventBus gameEventBus) {
        // Only the listener is attached here; the command tree itself is built later when the
        // event fires.
        gameEventBus.addListener(RegisterCommandsEvent.class, this::onRegisterCommands);

        // Help keys are full translation keys, unlike the prefixed short keys given to F.
        GenesisCoreCommands.addHelpLine("/genesis sky", "commands.genesis_horizon.help.sky");
        GenesisCoreCommands.addHelpLine("/genesis climate", "commands.genesis_horizon.help.climate");
        GenesisCoreCommands.addHelpLine("/genesis crop", "commands.genesis_horizon.help.crop");
        GenesisCoreCommands.addHelpLine("/genesis weather sandstorm", "commands.genesis_horizon.help.sandstorm");
        GenesisCoreCommands.addHelpLine("/genesis season weather", "commands.genesis_horizon.help.roll");
        GenesisCoreCommands.addHelpLine("/genesis calendar events", "commands.genesis_horizon.help.events");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Literals wrapped by GenesisCoreCommands.gameMaster carry its requirement down to their
        // children, so the effects query, weather roll and sandstorm start/stop are gated, while
        // climate, calendar, sky, crop and the plain sandstorm query stay open. Both /genesis
        // season weather and /genesis weather roll reach rollWeather. Sandstorm start without an
        // argument uses the configured maximum; the explicit argument is bounded to 1..120
        // minutes. Sky and crop pass null when no position is given, which makes each handler pick
        // its own default.
        event.getDispatcher().register(Commands.literal("genesis")
                .then(Commands.literal("season")
                        .then(GenesisCoreCommands.gameMaster(Commands.literal("weather"))
                                .executes(this::rollWeather))
                        .then(GenesisCoreCommands.gameMaster(Commands.literal("effects"))
                                .executes(GenesisCommand::queryEffects)
                                .then(Commands.literal("on")
                                        .executes(context -> setEffects(context, true)))
                                .then(Commands.literal("off")
                                        .executes(context -> setEffects(context, false)))))
                .then(Commands.literal("weather")
                        .then(GenesisCoreCommands.gameMaster(Commands.literal("roll"))
                                .executes(this::rollWeather))
                        .then(Commands.literal("sandstorm")
                                .executes(this::querySandstorm)
                                .then(GenesisCoreCommands.gameMaster(Commands.literal("start"))
                                        .executes(context -> startSandstorm(context, HorizonConfig.SANDSTORM_MAX_MINUTES.getAsInt()))
                                        .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 120))
                                                .executes(context -> startSandstorm(context, IntegerArgumentType.getInteger(context, "minutes")))))
                                .then(GenesisCoreCommands.gameMaster(Commands.literal("stop"))
                                        .executes(this::stopSandstorm))))
                .then(Commands.literal("climate")
                        .executes(GenesisCommand::queryClimate))
                .then(Commands.literal("calendar")
                        .then(Commands.literal("events")
                                .executes(GenesisCommand::queryEvents)))
                .then(Commands.literal("sky")
                        .executes(context -> querySky(context, null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> querySky(context, BlockPosArgument.getLoadedBlockPos(context, "pos")))))
                // Read-only growth probe for a crop.
                .then(Commands.literal("crop")
                        .executes(context -> queryCrop(context, null))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> queryCrop(context, BlockPosArgument.getLoadedBlockPos(context, "pos"))))));
    }

    // ── calendar ─────────────────────────────────────────────────────────────

    /** How many upcoming events a listing shows. */
    private static final int LISTED_EVENTS = 12;

    /**
     * Lists up to LISTED_EVENTS upcoming natural events with their date and days remaining, one
     * chat message per event after a header.
     */
    private static int queryEvents(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // The manager's calendar converts each forecast tick into a date; without it the command
        // returns FAILURE and sends nothing of its own.
        GenesisTimeManager manager = GenesisCoreCommands.manager(context);

        if (manager == null) {
            return FAILURE;
        }

        // An empty list yields a failure message instead of a lone header.
        List<NaturalCalendar.Forecast> events = NaturalCalendar.upcoming(source.getServer(), LISTED_EVENTS);
        if (events.isEmpty()) {
            return F.fail(source, "calendar.no_events");
        }

        source.sendSuccess(() -> F.text("calendar.events_header"), false);

        for (NaturalCalendar.Forecast forecast : events) {
            // Each forecast carries an absolute tick, turned into a calendar date with the same
            // calendar the manager uses.
            GenesisTime at = GenesisTime.of(manager.getCalendar(), forecast.tick());

            // The event name key joins the type's namespace and path, so a type a:b becomes
            // event.a.b.
            source.sendSuccess(() -> F.text(
                    "calendar.event",
                    Component.translatable("event."
                            + forecast.type().getNamespace() + "." + forecast.type().getPath()),
                    value(at.dateTime().formatDate()),
                    value(String.valueOf(forecast.inDays()))
            ), false);
        }

        return SUCCESS;
    }

    // ── effects flag ─────────────────────────────────────────────────────────

    private static int queryEffects(CommandContext<CommandSourceStack> context) {
        // The return value mirrors the flag, so the effects query yields 1 when on and 0 when off.
        boolean enabled = HorizonConfig.EFFECTS_ENABLED.getAsBoolean();
        context.getSource().sendSuccess(() -> F.text("season.effects_state", onOff(enabled)), false);
        return enabled ? SUCCESS : FAILURE;
    }

    /**
     * Writes the config value and saves it immediately.
     */
    private static int setEffects(CommandContext<CommandSourceStack> context, boolean enabled) {
        // set alone changes only the in-memory value; save writes the config file so the toggle
        // persists.
        HorizonConfig.EFFECTS_ENABLED.set(enabled);
        HorizonConfig.EFFECTS_ENABLED.save();
        // Broadcast to admins (true) because this changes server state, unlike the read-only
        // queries.
        context.getSource().sendSuccess(() -> F.text("season.effects_state", onOff(enabled)), true);
        return SUCCESS;
    }

    // ── sandstorm ────────────────────────────────────────────────────────────

    private int querySandstorm(CommandContext<CommandSourceStack> context) {
        // Remaining ticks are divided by 20 to get seconds, so 2400 ticks shows as 120 s; strength
        // is shown as a whole percentage; an approach below 1 reads as approaching, 1 or more as
        // overhead. When inactive only a plain no is shown.
        Component state = sandstormController.isActive()
                ? F.text("weather.sandstorm_remaining",
                        realDuration(sandstormController.getRemainingTicks() / 20.0),
                        decimal(sandstormController.getStrength() * 100.0, 0),
                        F.text(sandstormController.getApproach() < 1.0F
                                ? "weather.sandstorm.approaching" : "weather.sandstorm.overhead"))
                : yesNo(false);
        context.getSource().sendSuccess(() -> F.text("weather.sandstorm", state), false);
        // An inactive sandstorm returns FAILURE so the result doubles as an is-active test.
        return sandstormController.isActive() ? SUCCESS : FAILURE;
    }

    private int rollWeather(CommandContext<CommandSourceStack> context) {
        GenesisTimeManager manager = GenesisCoreCommands.manager(context);

        // The manager is needed only to name the current season in the success message.
        if (manager == null) {
            return FAILURE;
        }

        // applyFor returning false is reported as season weather being disabled; no season message
        // is sent then.
        if (!weatherController.applyFor(context.getSource().getServer())) {
            return F.fail(context.getSource(), "season.weather_disabled");
        }
        context.getSource().sendSuccess(() -> F.text("season.weather_rolled", season(manager.getSeason())), true);
        return SUCCESS;
    }

    private int startSandstorm(CommandContext<CommandSourceStack> context, int minutes) {
        // minutes times 1200 stays within int range: the largest argument, 120, gives 144000
        // ticks.
        sandstormController.start(context.getSource().getServer(), minutes * TICKS_PER_MINUTE);
        // The shown duration is computed from minutes directly, 5 minutes giving 300 seconds, not
        // read back from the controller.
        context.getSource().sendSuccess(() -> F.text("weather.sandstorm_started", realDuration(minutes * 60.0)), true);
        return SUCCESS;
    }

    private int stopSandstorm(CommandContext<CommandSourceStack> context) {
        sandstormController.stop(context.getSource().getServer());
        context.getSource().sendSuccess(() -> F.text("weather.sandstorm_stopped"), true);
        return SUCCESS;
    }

    // ── sky ──────────────────────────────────────────────────────────────────

    /**
     * Every resolved sky channel at a position plus the profile blend there.
     * For the aurora the current {@link AuroraActivity} level is shown beside
     * the blended strength; for the night line the strongest active meteor
     * shower is listed too.
     */
    private int querySky(CommandContext<CommandSourceStack> context, @Nullable BlockPos requested) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        // Without an argument the source's own block is used; channels are then sampled at that
        // block's centre.
        BlockPos pos = requested != null ? requested : BlockPos.containing(source.getPosition());
        Vec3 sample = Vec3.atCenterOf(pos);
        EnvironmentAttributeReader channels = level.environmentAttributes();

        // Each line reads resolved environment attribute values at the same sample point, mixing
        // vanilla channels with this module's HorizonAttributes. The horizon band colour packs
        // alpha in its top byte: its lower 24 bits give the colour and the top byte divided by 255
        // gives the opacity, so 0x80 shows as 0.50.
        MutableComponent message = Component.empty()
                .append(F.line("sky.colors",
                        colour(channels.getValue(EnvironmentAttributes.SKY_COLOR, sample)),
                        colour(channels.getValue(EnvironmentAttributes.FOG_COLOR, sample)),
                        colour(channels.getValue(EnvironmentAttributes.CLOUD_COLOR, sample))))
                .append(F.line("sky.aurora",
                        decimal(channels.getValue(HorizonAttributes.AURORA_STRENGTH.get(), sample), 2),
                        colour(channels.getValue(HorizonAttributes.AURORA_COLOR.get(), sample)),
                        decimal(auroraActivity(level), 2)))
                .append(nightLine(level, sample, channels))
                .append(rainbowLine(level))
                .append(F.line("sky.air",
                        decimal(channels.getValue(HorizonAttributes.MIST_DENSITY.get(), sample), 2),
                        colour(channels.getValue(HorizonAttributes.MIST_COLOR.get(), sample)),
                        decimal(channels.getValue(HorizonAttributes.AMBIENT_DENSITY.get(), sample), 2)))
                // Vanilla's fog distances and cloud height.
                .append(F.line("sky.fog",
                        decimal(channels.getValue(EnvironmentAttributes.FOG_START_DISTANCE, sample), 0),
                        decimal(channels.getValue(EnvironmentAttributes.FOG_END_DISTANCE, sample), 0),
                        decimal(channels.getValue(EnvironmentAttributes.SKY_FOG_END_DISTANCE, sample), 0),
                        decimal(channels.getValue(EnvironmentAttributes.CLOUD_HEIGHT, sample), 0)))
                .append(F.line("sky.horizon",
                        colour(channels.getValue(HorizonAttributes.HORIZON_BAND_COLOR.get(), sample) & 0xFFFFFF),
                        decimal((channels.getValue(HorizonAttributes.HORIZON_BAND_COLOR.get(), sample) >>> 24 & 0xFF) / 255.0, 2)));

        // Profiles are listed with their weight as a whole percentage, a weight of 0.25 showing as
        // 25%.
        List<SkyProfiles.Active> active = SkyProfiles.active(level, sample);
        if (active.isEmpty()) {
            message.append(F.text("sky.no_profiles"));
        } else {
            message.append(F.text("sky.profiles"));
            for (SkyProfiles.Active profile : active) {
                message.append("\n  ").append(value(profile.id().toString()))
                        .append(" ").append(decimal(profile.weight() * 100.0, 0)).append("%");
            }
        }

        source.sendSuccess(() -> message, false);
        // Returns the number of active profiles, so the result is 0 when none apply.
        return active.size();
    }

    /** The aurora activity level for the current day. */
    private static float auroraActivity(ServerLevel level) {
        // No available time means no activity, reported as 0.
        GenesisTime time = GenesisTimeApi.getTime(level.getServer());
        if (time == null) {
            return 0.0F;
        }
        // Subtracting half a day before floorDiv makes each day index change at midday: with 24000
        // ticks per day, tick 30000 gives day 0, 36000 gives day 1, and 5000 gives -1, since
        // floorDiv rounds toward negative infinity.
        long perDay = time.calendar().ticksPerDay();
        // Days are counted from the middle of the day.
        return AuroraActivity.level(Math.floorDiv(time.totalTicks() - perDay / 2, perDay));
    }

    /**
     * Star brightness at the position plus the strongest active meteor shower,
     * if any.
     */
    private static MutableComponent nightLine(ServerLevel level, Vec3 sample,
                                              EnvironmentAttributeReader channels) {
        GenesisTime time = GenesisTimeApi.getTime(level.getServer());
        // Without a time no shower is looked up, so the line shows rate 0.0 and the no-shower
        // text.
        MeteorShowers.Active shower = time == null ? null : MeteorShowers.strongest(level, time);

        return F.line("sky.night",
                decimal(channels.getValue(EnvironmentAttributes.STAR_BRIGHTNESS, sample), 2),
                decimal(shower == null ? 0.0 : shower.ratePerMinute(), 1),
                shower == null ? F.text("sky.no_shower") : value(shower.id().toString()));
    }

    /**
     * The current rainbow's strength and its lifetime in seconds, or a line
     * saying there is none. Read from the rainbow controller.
     */
    private MutableComponent rainbowLine(ServerLevel level) {
        // end not after start is taken as no rainbow; it is also skipped when no time is
        // available.
        long start = rainbowController.startTick();
        long end = rainbowController.endTick();
        GenesisTime now = GenesisTimeApi.getTime(level.getServer());

        if (end <= start || now == null) {
            return F.line("sky.rainbow", decimal(0.0, 2), F.text("sky.rainbow_none"));
        }
        // Lifetime uses integer division by 20, so a span of 1210 ticks shows as 60s.
        return F.line("sky.rainbow",
                decimal(Rainbow.strength(now.totalTicks(), start, end), 2),
                value((end - start) / 20 + "s"));
    }

    /** A hex colour code rendered in its own colour; alpha is ignored. */
    private static MutableComponent colour(int argb) {
        // Alpha is masked off both for the text and the style, so 0xFF3366AA prints as #3366AA in
        // that colour; Locale.ROOT keeps the hex digits independent of server locale.
        return Component.literal(String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF))
                .withStyle(style -> style.withColor(argb & 0xFFFFFF));
    }

    // ── climate ──────────────────────────────────────────────────────────────

    private static int queryClimate(CommandContext<CommandSourceStack> context) {
        // Manager missing means no season to name, so the query fails before reading climate.
        GenesisTimeManager manager = GenesisCoreCommands.manager(context);

        if (manager == null) {
            return FAILURE;
        }

        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        // Always the source's own block; climate has no position argument.
        BlockPos pos = BlockPos.containing(source.getPosition());
        Holder<Biome> biome = level.getBiome(pos);
        // The biome's raw base temperature is shown beside GenesisClimate.temperatureAt so the
        // seasonal and local adjustment is visible by comparison.
        float base = biome.value().getBaseTemperature();

        // Season progress is a fraction shown as a whole percentage, 0.5 giving 50. The
        // precipitation key is the lower-cased enum name at the position, such as
        // precipitation.rain.
        MutableComponent message = Component.empty()
                .append(F.line("climate.offset",
                        decimal(GenesisClimate.temperatureOffset(), 2),
                        season(manager.getSeason()),
                        decimal(GenesisClimate.seasonProgress() * 100.0, 0)))
                .append(F.line("climate.biome", value(biome.getRegisteredName())))
                .append(F.line("climate.temperature",
                        decimal(base, 2),
                        decimal(GenesisClimate.temperatureAt(level, pos), 2)))
                .append(temperatureBreakdown(level, pos))
                .append(F.line("climate.zone", yesNo(GenesisClimate.isTropical(biome.value()))))
                .append(F.line("climate.precipitation",
                        F.text("precipitation."
                                + biome.value().getPrecipitationAt(pos, level.getSeaLevel()).name().toLowerCase(Locale.ROOT))))
                .append(F.text("climate.sandstorm_biome", yesNo(DryBiomes.hasSandstorms(biome))));

        source.sendSuccess(() -> message, false);
        return SUCCESS;
    }

    /**
     * The temperature reading at a position in degrees, broken into its
     * components, plus humidity.
     */
    private static MutableComponent temperatureBreakdown(ServerLevel level, BlockPos pos) {
        // One reading supplies the total, freezing flag, each additive component to one decimal,
        // and humidity as a percentage.
        GenesisTemperature.Reading reading = GenesisTemperature.breakdown(level, pos);

        return Component.empty()
                .append(F.line("climate.degrees",
                        decimal(reading.total(), 1), yesNo(reading.freezing())))
                .append(F.line("climate.components",
                        decimal(reading.biomeBase(), 1),
                        decimal(reading.altitude(), 1),
                        decimal(reading.timeOfDay(), 1),
                        decimal(reading.season(), 1),
                        decimal(reading.weather(), 1),
                        decimal(reading.local(), 1)))
                .append(F.line("climate.humidity", decimal(reading.humidity() * 100.0, 0)));
    }

    // ── crop ─────────────────────────────────────────────────────────────────

    /**
     * Evaluates a crop's growth conditions: growth factors, season,
     * temperature range, shelter and the limiting condition. Read-only.
     */
    private static int queryCrop(CommandContext<CommandSourceStack> context, @Nullable BlockPos requested) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        BlockPos pos = requested;

        // With no argument a player's view ray of six blocks (partial tick 1.0, fluids ignored)
        // picks the block; a miss, or a source that is not a player, falls back to the source's
        // own block.
        if (pos == null) {
            if (source.getEntity() instanceof ServerPlayer player
                    && player.pick(6.0D, 1.0F, false) instanceof BlockHitResult hit
                    && hit.getType() != HitResult.Type.MISS) {
                pos = hit.getBlockPos();
            } else {
                pos = BlockPos.containing(source.getPosition());
            }
        }

        BlockState state = level.getBlockState(pos);
        // A null climate means the block is not treated as a crop; the failure suggests probing
        // the block below, the usual spot when standing on farmland.
        CropClimate climate = CropFertility.climateFor(state);

        if (climate == null) {
            return F.failWithExample(source, "/genesis crop ~ ~-1 ~",
                    "crop.not_a_crop", state.getBlock().getName());
        }

        // Checked after the crop test so non-crops always get the not-a-crop message even where
        // the fertility system is off.
        if (!CropFertility.appliesIn(level)) {
            return F.fail(source, "crop.disabled");
        }

        // A null result means no time was available to evaluate growth.
        CropFertility.Result result = CropFertility.evaluate(level, pos, climate);

        if (result == null) {
            return CommandFeedback.CORE.fail(source, "time.unavailable");
        }

        // Unsheltered tropical crops get a tropical line instead of a season phase.
        Component seasonLine = result.tropical() && result.shelter() == CropFertility.Shelter.NONE
                ? F.text("crop.tropical")
                : SeasonPhase.at(GenesisClimate.seasonProgress()).describe(result.season());

        // Overall growth is shown with the temperature and humidity factors behind it; the
        // limiting condition is green when nothing limits and gold otherwise.
        MutableComponent message = Component.empty()
                .append(F.line("crop.plant",
                        state.getBlock().getName().withStyle(ChatFormatting.WHITE),
                        value(pos.toShortString())))
                .append(F.line("crop.growth",
                        FarmingText.growth(result.growth()),
                        FarmingText.growth(result.temperatureFactor()),
                        FarmingText.growth(result.humidityFactor())))
                .append(F.line("crop.season", seasonLine.copy().withStyle(ChatFormatting.WHITE)))
                .append(F.line("crop.temperature",
                        decimal(result.temperature(), 2),
                        decimal(climate.minTemperature(), 2),
                        decimal(climate.maxTemperature(), 2)))
                .append(F.line("crop.shelter",
                        Component.translatable(FarmingText.shelterKey(result.shelter()))
                                .withStyle(ChatFormatting.WHITE)))
                .append(F.text("crop.condition",
                        Component.translatable(FarmingText.limitKey(result.limit()))
                                .withStyle(result.limit() == CropFertility.Limit.NONE
                                        ? ChatFormatting.GREEN : ChatFormatting.GOLD)));

        // The message is sent even for dormant crops; only the return value signals dormancy.
        source.sendSuccess(() -> message, false);
        // A dormant crop reports failure.
        return result.dormant() ? FAILURE : SUCCESS;
    }
}
