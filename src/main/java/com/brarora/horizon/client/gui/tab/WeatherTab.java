/*
 * Builds the weather tab: precipitation and wind sliders, a fog slider with reset, one or two rows
 * of weather kind buttons, and release and roll buttons, closed by a note. Precipitation, wind,
 * kind and simulation controls send DialActionPayload actions through GenesisDialScreen.send,
 * whereas the fog slider writes and saves HorizonClientConfig.FOG_STRENGTH. The two world sliders
 * start from the loaded level's readings, and follow keeps them in step while they are not
 * dragged. The fog slider has no field, so only a dial rebuild refreshes it, which resetFog
 * triggers.
 */
package com.brarora.horizon.client.gui.tab;

import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.gui.DialTab;
import com.brarora.horizon.client.gui.GenesisDialScreen;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.client.gui.widget.GenesisSlider;
import com.brarora.horizon.network.DialActionPayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Precipitation, wind, fog, weather kind and simulation controls.
 *
 * <p>Fog strength is a local client setting; everything else is sent to the
 * server.
 */
public final class WeatherTab extends DialTab {
    /**
     * All kinds, indexed by the kind rows and sent by ordinal.
     */
    private static final WeatherKind[] KINDS = WeatherKind.valuesView();

    /** At most this many kinds share the first row; the rest go on a second. */
    private static final int KINDS_PER_ROW = 5;

    /** Upper end of the fog slider, in percent; 0 turns fog off. */
    private static final int FOG_MAX_PERCENT = 150;

    /** Follows the world's reading while it is not being dragged. */
    private @Nullable GenesisSlider precipitation;

    /**
     * Like precipitation, follows the world's wind reading while not dragged.
     */
    private @Nullable GenesisSlider wind;

    public WeatherTab(GenesisDialScreen screen) {
        super(screen);
    }

    @Override
    public Component title() {
        return Component.translatable("gui.genesis_horizon.dial.tab.weather");
    }

    @Override
    public void build(int x, int y, int width, int height) {
        int cursor = y + headingLift();
        heading(Component.translatable("gui.genesis_horizon.dial.precipitation"), x, cursor);
        // Both world sliders span 0 to 100 in steps of 1 and send the value as an int percent on
        // every change.
        precipitation = screen.add(new GenesisSlider(
                x,
                cursor,
                width,
                ROW,
                0.0D,
                100.0D,
                1.0D,
                precipitationPercent(),
                value -> percentLabel("precipitation_value", value),
                value -> GenesisDialScreen.send(DialActionPayload.Action.SET_PRECIPITATION, (int) value)));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.wind"), x, cursor);
        wind = screen.add(new GenesisSlider(
                x,
                cursor,
                width,
                ROW,
                0.0D,
                100.0D,
                1.0D,
                windPercent(),
                value -> percentLabel("wind_value", value),
                value -> GenesisDialScreen.send(DialActionPayload.Action.SET_WIND, (int) value)));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.fog"), x, cursor);
        int reset = 96;
        // Starts at the stored fraction times 100, reads off at 0, and hands each change to
        // applyFog.
        screen.add(new GenesisSlider(
                x,
                cursor,
                width - reset - 4,
                ROW,
                0.0D,
                FOG_MAX_PERCENT,
                5.0D,
                HorizonClientConfig.FOG_STRENGTH.getAsDouble() * 100.0D,
                value -> value <= 0.0D
                        ? Component.translatable("gui.genesis_horizon.dial.fog_off")
                        : percentLabel("fog_value", value),
                WeatherTab::applyFog));
        screen.add(new GenesisButton(
                x + width - reset,
                cursor,
                reset,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.fog_reset"),
                WeatherTab::resetFog));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.kind"), x, cursor);
        // With 7 kinds the first row holds 5 and the second row 2; with 5 or fewer kinds, the
        // second row is skipped.
        int firstRow = Math.min(KINDS_PER_ROW, KINDS.length);
        row(x, cursor, width, firstRow,
                index -> Component.translatable(KINDS[index].getTranslationKey()),
                index -> GenesisDialScreen.send(DialActionPayload.Action.SET_WEATHER, KINDS[index].ordinal()));
        // Kind rows sit 4 pixels apart, closer than the GAP between sections.
        cursor += ROW + 4;
        int rest = KINDS.length - firstRow;
        if (rest > 0) {
            // Second-row indexes start at 0, so firstRow is added to reach the right kind.
            row(x, cursor, width, rest,
                    index -> Component.translatable(KINDS[firstRow + index].getTranslationKey()),
                    index -> GenesisDialScreen.send(
                            DialActionPayload.Action.SET_WEATHER, KINDS[firstRow + index].ordinal()));
            cursor += ROW;
        }
        cursor += GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.simulation"), x, cursor);
        int gap = 4;
        int half = (width - gap) / 2;
        screen.add(new GenesisButton(
                x,
                cursor,
                half,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.release"),
                () -> GenesisDialScreen.send(DialActionPayload.Action.RELEASE_WEATHER, 0)));
        screen.add(new GenesisButton(
                x + half + gap,
                cursor,
                width - half - gap,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.roll"),
                () -> GenesisDialScreen.send(DialActionPayload.Action.ROLL_WEATHER, 0)));
        cursor += ROW + GAP;

        note(
                Component.translatable("gui.genesis_horizon.dial.fog_is_local"),
                x,
                cursor + 2,
                0xFF8C95A3);
    }

    @Override
    public void follow() {
        // Only the world-backed sliders follow; fog has no world reading.
        if (precipitation != null && !precipitation.isAdjusting()) {
            precipitation.setRaw(precipitationPercent());
        }
        if (wind != null && !wind.isAdjusting()) {
            wind.setRaw(windPercent());
        }
    }

    /** Stores the fog strength in the client config. */
    private static void applyFog(double percent) {
        // Stores the percent as a fraction (75 becomes 0.75) and saves the config on every change.
        HorizonClientConfig.FOG_STRENGTH.set(percent / 100.0D);
        HorizonClientConfig.FOG_STRENGTH.save();
    }

    private static void resetFog() {
        // Restores and saves the default, then rebuilds the dial if it is the current screen,
        // since the fog slider has no field to update directly.
        HorizonClientConfig.FOG_STRENGTH.set(HorizonClientConfig.FOG_STRENGTH.getDefault());
        HorizonClientConfig.FOG_STRENGTH.save();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof GenesisDialScreen dial) {
            dial.rebuild();
        }
    }

    /**
     * Resolves a dial translation key with the value shown as a whole number; Locale.ROOT keeps
     * the digits the same in every locale.
     */
    private static Component percentLabel(String key, double value) {
        return Component.translatable("gui.genesis_horizon.dial." + key,
                String.format(Locale.ROOT, "%.0f", value));
    }

    private static double precipitationPercent() {
        Level level = Minecraft.getInstance().level;
        // Scales intensity to a whole percent (0.374 becomes 37); with no loaded level the reading
        // is 0.
        return level == null ? 0.0D : Math.round(GenesisWeather.intensity(level) * 100.0F);
    }

    private static double windPercent() {
        Level level = Minecraft.getInstance().level;
        // Same scaling applied to the world's wind strength.
        return level == null ? 0.0D : Math.round(GenesisWeather.wind(level) * 100.0F);
    }
}
