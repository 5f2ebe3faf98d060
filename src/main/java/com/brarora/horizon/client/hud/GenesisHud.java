/*
 * Draws the instrument HUD layer once per frame, but rebuilds its data only on timers. render
 * leaves early when the GUI is hidden, when there is no player or level, or when the debug screen
 * is open and the config hides the HUD with it. Otherwise it runs three steps in order:
 * refreshCarried sets one flag per instrument, at most every 250 ms. refreshReadings turns those
 * flags into the card list, at most every 500 ms. draw stacks the cards in the configured corner.
 * The flags, the cards, the two timestamps and the smoothed pressure persist across frames, and
 * reset clears all of them.
 */
package com.brarora.horizon.client.hud;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisClimate;
import com.brarora.core.climate.GenesisPressure;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.LocalWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.item.BarometerItem;
import com.brarora.horizon.item.PocketWatchItem;
import com.brarora.horizon.item.ThermometerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.gui.GuiLayer;

import org.jspecify.annotations.Nullable;

/**
 * The observation HUD: cards of local readings, each shown while the matching instrument (pocket
 * watch, thermometer, barometer) is carried, or always when instruments are not required.
 *
 * <p>Each card is a panel of rows — an icon beside a readable line. The barometer card ends with
 * a forecast line.
 */
public final class GenesisHud implements GuiLayer {
    /**
     * Prefix for every translation key built here, e.g. KEY + "card.date" or KEY + "trend." +
     * trend.
     */
    private static final String KEY = "hud.genesis_horizon.";
    /** How long a check of the carried instruments is trusted before the inventory is scanned again. */
    private static final long CARRY_CHECK_MILLIS = 250L;
    /**
     * Sentinel for "not yet checked". The throttles test for it explicitly because now -
     * Long.MIN_VALUE overflows to a negative number, which is below either interval and would
     * otherwise skip the first refresh.
     */
    private static final long NEVER = Long.MIN_VALUE;
    /** How long the built cards are trusted before the readings are taken again. */
    private static final long READING_MILLIS = 500L;
    /**
     * Layout sizes in GUI pixels: screen margin, inner card padding, space between cards, icon
     * size, icon-to-text space and extra space between rows.
     */
    private static final int MARGIN = 6;
    private static final int PADDING = 5;
    private static final int CARD_GAP = 3;
    private static final int ICON = 8;
    private static final int ICON_GAP = 4;
    private static final int ROW_GAP = 2;
    /** Fraction of the gap to the current pressure that the smoothed value closes per rebuild. */
    private static final float TREND_EASE = 0.04F;
    /**
     * Pressure delta beyond plus or minus this counts as rising or falling; anything inside it
     * reads as steady.
     */
    private static final float TREND_THRESHOLD = 0.5F;

    /**
     * icon may be null, in which case draw skips the sprite but still indents the text as if one
     * were there.
     */
    private record Row(@Nullable Identifier icon, Component text, int colour) {
    }

    private record Card(List<Row> rows) {
    }

    /**
     * Rebuilt from scratch on each reading refresh, with at most one card per instrument.
     */
    private final List<Card> cards = new ArrayList<>(3);
    /** Timestamps for the two periodic reevaluations (see {@link #CARRY_CHECK_MILLIS}, {@link #READING_MILLIS}). */
    private long carryCheckedAt = NEVER;

    /**
     * Written by refreshCarried and read by refreshReadings, so a change in the inventory shows up
     * within about 250 + 500 ms.
     */
    private boolean hasWatch;
    private boolean hasThermometer;
    private boolean hasBarometer;
    private long readingsBuiltAt = NEVER;
    /** Eased pressure: NaN until the first barometer sample primes it. */
    private float smoothedPressure = Float.NaN;

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null || minecraft.level == null) {
            return;
        }
        if (HorizonClientConfig.HUD_HIDE_WITH_DEBUG_SCREEN.getAsBoolean()
                && minecraft.getDebugOverlay().showDebugScreen()) {
            return;
        }

        // Carried status must be refreshed first, because refreshReadings decides which cards to
        // build from these flags.
        refreshCarried(minecraft.player);
        refreshReadings(minecraft);
        draw(graphics, minecraft.font);
    }

    // -------- carried status rebuild ----------------------------------------

    private void refreshCarried(LocalPlayer player) {
        long now = Util.getMillis();
        if (this.carryCheckedAt != NEVER && now - this.carryCheckedAt < CARRY_CHECK_MILLIS) {
            return;
        }
        this.carryCheckedAt = now;
        // With instruments not required, every card is enabled and the inventory is never scanned.
        if (!HorizonClientConfig.HUD_INSTRUMENTS_REQUIRED.getAsBoolean()) {
            this.hasWatch = true;
            this.hasThermometer = true;
            this.hasBarometer = true;
            return;
        }
        boolean watch = false;
        boolean thermometer = false;
        boolean barometer = false;
        Inventory inventory = player.getInventory();
        // |= keeps a flag set once any slot matches. The offhand item is still checked on its own
        // below.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            watch |= PocketWatchItem.is(stack);
            thermometer |= ThermometerItem.is(stack);
            barometer |= BarometerItem.is(stack);
        }
        ItemStack offhand = player.getOffhandItem();
        this.hasWatch = watch || PocketWatchItem.is(offhand);
        this.hasThermometer = thermometer || ThermometerItem.is(offhand);
        this.hasBarometer = barometer || BarometerItem.is(offhand);
    }

    // -------- reading rebuild ----------------------------------------------

    private void refreshReadings(Minecraft minecraft) {
        long now = Util.getMillis();
        if (this.readingsBuiltAt != NEVER && now - this.readingsBuiltAt < READING_MILLIS) {
            return;
        }
        this.readingsBuiltAt = now;

        // The cards are cleared before the null check, so a missing level or player leaves an
        // empty list and draw returns early.
        this.cards.clear();
        Level level = minecraft.level;
        if (level == null || minecraft.player == null) {
            return;
        }
        BlockPos pos = minecraft.player.blockPosition();

        // This order fixes the on-screen stacking: watch card first, then thermometer, then
        // barometer.
        if (this.hasWatch) {
            addWatchCard(minecraft);
        }
        if (this.hasThermometer) {
            addThermometerCard(level, pos);
        }
        if (this.hasBarometer) {
            addBarometerCard(level, pos);
        }
    }

    private void addWatchCard(Minecraft minecraft) {
        GenesisTime time = ClientGenesisTime.getDisplayTime(minecraft.level);
        Season season = ClientGenesisTime.getSeason();
        // Without client time or a season, no watch card is built even when the watch is carried.
        if (time == null || season == null) {
            return;
        }
        List<Row> rows = new ArrayList<>(2);
        rows.add(new Row(GenesisTheme.icon("clock"),
                GenesisFont.literal(time.dateTime().formatClock()), 0xFFECEFF4));
        Component seasonName = SeasonPhase.at(GenesisClimate.seasonProgress()).describe(season);
        rows.add(new Row(GenesisTheme.icon("season"),
                GenesisFont.translatable(KEY + "card.date", time.year(), seasonName, time.day()), 0xFF8C95A3));
        this.cards.add(new Card(rows));
    }

    private void addThermometerCard(Level level, BlockPos pos) {
        // Freezing readings are drawn amber instead of the default light ink.
        GenesisTemperature.Reading reading = GenesisTemperature.breakdown(level, pos);
        this.cards.add(new Card(List.of(new Row(GenesisTheme.icon("thermometer"),
                GenesisFont.translatable(KEY + "card.temperature", format("%+.1f", reading.total())),
                reading.freezing() ? 0xFFFFC24A : 0xFFECEFF4))));
    }

    private void addBarometerCard(Level level, BlockPos pos) {
        float pressure = GenesisPressure.at(level, pos);
        // The first sample primes the smoothed value with the current pressure, so the first delta
        // is 0 and the trend reads steady.
        if (Float.isNaN(this.smoothedPressure)) {
            this.smoothedPressure = pressure;
        }
        // The delta is taken against the smoothed value before easing. Example: smoothed 1000,
        // pressure 1002 gives delta 2, which is rising; smoothed then becomes 1000 + 2 × 0.04 =
        // 1000.08. Easing runs once per rebuild, not once per frame.
        float delta = pressure - this.smoothedPressure;
        this.smoothedPressure += (pressure - this.smoothedPressure) * TREND_EASE;
        String trend = delta > TREND_THRESHOLD ? "rising"
                : delta < -TREND_THRESHOLD ? "falling" : "steady";
        int trendColour = "falling".equals(trend) ? 0xFFFFC24A : 0xFFECEFF4;

        List<Row> rows = new ArrayList<>(3);
        rows.add(new Row(GenesisTheme.icon("barometer"),
                GenesisFont.translatable(KEY + "card.pressure", format("%.0f", pressure),
                        Component.translatable(KEY + "trend." + trend)), trendColour));
        rows.add(new Row(GenesisTheme.icon("humidity"),
                GenesisFont.translatable(KEY + "card.humidity", format("%.0f", GenesisTemperature.humidityAt(level, pos) * 100.0F)),
                0xFF8C95A3));

        // The forecast reuses this delta, so the trend row and the forecast fallback always agree.
        Forecast forecast = forecast(level, pos, delta);
        rows.add(new Row(GenesisTheme.icon(forecast.icon()), GenesisFont.apply(forecast.text().copy()), forecast.colour()));
        this.cards.add(new Card(rows));
    }

    /**
     * The forecast line, most urgent first: an approaching or active sandstorm, then weather
     * already falling, then the pressure trend.
     */
    private record Forecast(String icon, Component text, int colour) {
    }

    private static Forecast forecast(Level level, BlockPos pos, float delta) {
        if (ClientSandstorm.isApproaching()) {
            return new Forecast("sand", Component.translatable(KEY + "forecast.sandstorm_coming"), 0xFFFFC24A);
        }
        if (ClientSandstorm.isActive()) {
            return new Forecast("sand", Component.translatable(KEY + "forecast.sandstorm"), 0xFFFFC24A);
        }
        LocalWeather weather = GenesisWeather.at(level, pos);
        // Precipitation above 0.02 counts as weather already falling and overrides the pressure
        // trend. Storms and blizzards are drawn amber.
        if (weather.precipitation() > 0.02F) {
            String imageKey = switch (weather.kind()) {
                case STORM, BLIZZARD -> "storm";
                case SNOW, HEAVY_SNOW -> "snow";
                default -> "rain";
            };
            return new Forecast(imageKey, Component.translatable(weather.kind().getTranslationKey()),
                    weather.kind() == WeatherKind.STORM || weather.kind() == WeatherKind.BLIZZARD
                            ? 0xFFFFC24A : 0xFFECEFF4);
        }
        // Only reached without a sandstorm or active precipitation, so pressure alone decides
        // between worsening, clearing and settled.
        if (delta < -TREND_THRESHOLD) {
            return new Forecast("rain", Component.translatable(KEY + "forecast.worsening"), 0xFFFFC24A);
        }
        if (delta > TREND_THRESHOLD) {
            return new Forecast("clear", Component.translatable(KEY + "forecast.clearing"), 0xFF7FD18A);
        }
        return new Forecast("clear", Component.translatable(KEY + "forecast.settled"), 0xFF8C95A3);
    }

    // -------- draw ----------------------------------------------------------

    private void draw(GuiGraphicsExtractor graphics, Font font) {
        if (this.cards.isEmpty()) {
            return;
        }
        // Config is read on every draw, so corner, opacity and offset changes apply immediately
        // without waiting for a rebuild.
        HudCorner corner = HorizonClientConfig.HUD_CORNER.get();
        float opacity = (float) HorizonClientConfig.HUD_OPACITY.getAsDouble();
        int lineHeight = GenesisFont.lineHeight() + ROW_GAP;

        // The width is the widest row across all cards, so every card in the stack shares one
        // width.
        int cardWidth = 0;
        for (Card card : this.cards) {
            for (Row row : card.rows()) {
                cardWidth = Math.max(cardWidth, PADDING * 2 + ICON + ICON_GAP + font.width(row.text()));
            }
        }
        int totalHeight = 0;
        for (Card card : this.cards) {
            // Each card is padding on both sides, plus rows × lineHeight, minus the trailing
            // ROW_GAP after the last row, plus one CARD_GAP. The final CARD_GAP is removed after
            // the loop, because no card follows the last one.
            totalHeight += PADDING * 2 + card.rows().size() * lineHeight - ROW_GAP + CARD_GAP;
        }
        totalHeight -= CARD_GAP;

        // On a right or bottom corner the offset is subtracted, and on a left or top corner it is
        // added. A positive offset therefore always moves the stack inward from its corner.
        int x = corner.isRight()
                ? graphics.guiWidth() - MARGIN - cardWidth - HorizonClientConfig.HUD_OFFSET_X.getAsInt()
                : MARGIN + HorizonClientConfig.HUD_OFFSET_X.getAsInt();
        int y = corner.isBottom()
                ? graphics.guiHeight() - MARGIN - totalHeight - HorizonClientConfig.HUD_OFFSET_Y.getAsInt()
                : MARGIN + HorizonClientConfig.HUD_OFFSET_Y.getAsInt();

        for (Card card : this.cards) {
            int cardHeight = PADDING * 2 + card.rows().size() * lineHeight - ROW_GAP;
            GenesisTheme.card(graphics, x, y, cardWidth, cardHeight, opacity);
            int rowY = y + PADDING;
            for (Row row : card.rows()) {
                // alignWithCaps positions the icon vertically against the text line at rowY, and
                // the icon is tinted with the row's colour.
                if (row.icon() != null) {
                    GenesisTheme.sprite(graphics, row.icon(), x + PADDING,
                            GenesisFont.alignWithCaps(rowY, ICON), ICON, row.colour());
                }
                graphics.text(font, row.text(), x + PADDING + ICON + ICON_GAP, rowY, row.colour());
                rowY += lineHeight;
            }
            // The next card starts below this one's height plus the gap, matching the totalHeight
            // sum used for bottom anchoring.
            y += cardHeight + CARD_GAP;
        }
    }

    private static String format(String pattern, double value) {
        // Locale.ROOT keeps "." as the decimal separator whatever the user's locale.
        return String.format(Locale.ROOT, pattern, value);
    }

    /** Identifier under which this layer is registered. */
    public static Identifier layerId() {
        return Identifier.fromNamespaceAndPath("genesis_horizon", "calendar_overlay");
    }

    /**
     * Forget every timed expectation: the smoothed pressure, both timestamps and the built cards,
     * so the next frame starts from fresh readings.
     */
    public void reset() {
        // NaN makes the next barometer sample prime the smoothing again. NEVER forces both
        // refreshes to run on the very next render.
        this.smoothedPressure = Float.NaN;
        this.carryCheckedAt = NEVER;
        this.readingsBuiltAt = NEVER;
        this.cards.clear();
    }
}
