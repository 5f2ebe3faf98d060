/*
 * Builds the horizon tab as three labelled rows and a closing note: sandstorm length with start
 * and stop, aurora force beside a disabled meteor button, and wind heading with a free button.
 * Sandstorm commands go through GenesisDialScreen.send, while the aurora and wind controls write
 * HorizonOverrides directly. Held states are read when build runs. Buttons that change an override
 * therefore call screen.rebuild(), but the wind slider flips the free button's held state in
 * place.
 */
package com.brarora.horizon.client.gui.tab;

import com.brarora.horizon.client.HorizonOverrides;
import com.brarora.horizon.client.gui.DialTab;
import com.brarora.horizon.client.gui.GenesisDialScreen;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.client.gui.widget.GenesisSlider;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.network.DialActionPayload;

import java.util.Locale;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Sandstorm, aurora, meteor and wind direction controls.
 *
 * <p>The sandstorm is started and stopped through the server; the aurora and
 * wind direction are client-side overrides. The meteor button is disabled.
 */
public final class HorizonTab extends DialTab {
    /**
     * Storm length range in whole minutes; the slider starts at 8 on each build.
     */
    private static final int MIN_STORM_MINUTES = 1;
    private static final int MAX_STORM_MINUTES = 60;
    private static final int DEFAULT_STORM_MINUTES = 8;
    /**
     * Written while the aurora is forced; releasing writes null instead.
     */
    private static final float FORCED_AURORA = 1.0F;

    /**
     * Kept so Start can read the chosen length when pressed.
     */
    private @Nullable GenesisSlider stormMinutes;
    /**
     * Kept so the wind slider can release this button without a rebuild.
     */
    private @Nullable GenesisButton windFree;

    public HorizonTab(GenesisDialScreen screen) {
        super(screen);
    }

    @Override
    public Component title() {
        return Component.translatable("gui.genesis_horizon.dial.tab.horizon");
    }

    @Override
    public void build(int x, int y, int width, int height) {
        int cursor = y + headingLift();
        int gap = 4;
        // For width 200, half is 98 and third is 64, so Start sits at x+102 and Stop takes the
        // remaining 30 pixels from x+170.
        int half = (width - gap) / 2;
        int third = (width - gap * 2) / 3;

        heading(Component.translatable("gui.genesis_horizon.dial.sandstorm"), x, cursor);
        // Moving this slider sends nothing; its value is read only when Start is pressed.
        stormMinutes = screen.add(new GenesisSlider(
                x,
                cursor,
                half,
                ROW,
                MIN_STORM_MINUTES,
                MAX_STORM_MINUTES,
                1.0D,
                DEFAULT_STORM_MINUTES,
                value -> Component.translatable(
                        "gui.genesis_horizon.dial.sandstorm_minutes",
                        String.format(Locale.ROOT, "%.0f", value)),
                value -> {}));
        screen.add(new GenesisButton(
                x + half + gap,
                cursor,
                third,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.start"),
                () -> GenesisDialScreen.send(DialActionPayload.Action.START_SANDSTORM, stormLength())));
        // Stop shows as held while the client sees an active sandstorm at build time, and it sends
        // 0 as its value.
        screen.add(new GenesisButton(
                x + half + gap + third + gap,
                cursor,
                width - half - gap - third - gap,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.stop"),
                () -> GenesisDialScreen.send(DialActionPayload.Action.STOP_SANDSTORM, 0))
                .held(ClientSandstorm.isActive()));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.aurora"), x, cursor);
        screen.add(new GenesisButton(
                x,
                cursor,
                half,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.aurora_force"),
                this::toggleAurora).held(HorizonOverrides.auroraHeld()));
        GenesisButton meteor = new GenesisButton(
                x + half + gap,
                cursor,
                width - half - gap,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.meteor"),
                () -> {});
        // Not available yet; the tooltip says so.
        meteor.active = false;
        meteor.setTooltip(Tooltip.create(Component.translatable("gui.genesis_horizon.dial.meteor_pending")));
        screen.add(meteor);
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.wind_heading"), x, cursor);
        // The slider starts at the held wind angle, or 0 when the wind is free.
        double degrees = HorizonOverrides.windHeld() ? HorizonOverrides.windDegrees() : 0.0D;
        screen.add(new GenesisSlider(
                x,
                cursor,
                half,
                ROW,
                0.0D,
                359.0D,
                5.0D,
                degrees,
                turn -> Component.translatable(
                        "gui.genesis_horizon.dial.wind_degrees",
                        String.format(Locale.ROOT, "%.0f", turn),
                        Component.translatable("gui.genesis_horizon.dial.compass." + compass(turn))),
                turn -> {
                    // Dragging sets an override angle and visibly releases the free button at
                    // once.
                    HorizonOverrides.setWindAngle(turn);
                    if (windFree != null) {
                        windFree.held(false);
                    }
                }));
        windFree = screen.add(new GenesisButton(
                x + half + gap,
                cursor,
                width - half - gap,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.wind_free"),
                () -> {
                    // Clearing the override and rebuilding puts the slider back at 0 and marks
                    // free as held.
                    HorizonOverrides.setWindAngle(null);
                    screen.rebuild();
                })
                .held(!HorizonOverrides.windHeld()));
        cursor += ROW + GAP;

        note(Component.translatable("gui.genesis_horizon.dial.client_only"), x, cursor + 2, 0xFF8C95A3);
    }

    /**
     * Rounds the slider to whole minutes; before build, it falls back to 8.
     */
    private int stormLength() {
        return stormMinutes == null ? DEFAULT_STORM_MINUTES : (int) Math.round(stormMinutes.raw());
    }

    /**
     * Toggles between forcing the aurora to 1.0 and clearing the override, then rebuilds.
     */
    private void toggleAurora() {
        HorizonOverrides.setAurora(HorizonOverrides.auroraHeld() ? null : FORCED_AURORA);
        // Rebuild so the button's held state follows the override.
        screen.rebuild();
    }

    /**
     * Maps an angle to the nearest of eight points, with 0 as east and 90 as south. The double
     * modulo folds negatives into 0..360, adding 0.5 rounds to the nearest 45-degree sector, and
     * the last modulo wraps sector 8 to east. For example, 100 gives 2.72, which becomes s, and
     * 350 gives 8.28, which becomes 8 and wraps to e.
     */
    private static String compass(double degrees) {
        String[] points = {"e", "se", "s", "sw", "w", "nw", "n", "ne"};
        int sector = (int) Math.floor((degrees % 360.0D + 360.0D) % 360.0D / 45.0D + 0.5D) % points.length;
        return points[sector];
    }
}
