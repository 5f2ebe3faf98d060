/*
 * Builds the time tab from the calendar of the current client time, or GenesisCalendar.DEFAULT
 * when none is known, so slider ranges and the pace reading follow that calendar. The hour and
 * minute sliders share commitClock, which turns their pair into one tick offset and sends
 * SET_TIME_OF_DAY. The phase, date, season, pace and reset controls each send one
 * DialActionPayload action with an int value. Follow pulls the live time back into the three
 * sliders, except any slider being dragged.
 */
package com.brarora.horizon.client.gui.tab;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.brarora.core.time.DayPhase;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.client.gui.DialTab;
import com.brarora.horizon.client.gui.GenesisDialScreen;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.client.gui.widget.GenesisSlider;
import com.brarora.horizon.network.DialActionPayload;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Clock, day phase, date steps, season and day length controls.
 *
 * <p>The sliders follow the resolved calendar, so hour and minute ranges
 * match the calendar in use.
 */
public final class TimeTab extends DialTab {
    /**
     * Phase buttons, sent by enum ordinal.
     */
    private static final DayPhase[] PHASES = {
        DayPhase.DAWN, DayPhase.NOON, DayPhase.DUSK, DayPhase.MIDNIGHT
    };

    /**
     * Each entry pairs an action with a signed amount, giving one button. Element 0 must be an
     * Action and element 1 an Integer, since both are cast where used.
     */
    private static final Object[][] DATE_STEPS = {
        {DialActionPayload.Action.SHIFT_DAYS, -1},
        {DialActionPayload.Action.SHIFT_DAYS, 1},
        {DialActionPayload.Action.SHIFT_MONTHS, -1},
        {DialActionPayload.Action.SHIFT_MONTHS, 1},
        {DialActionPayload.Action.SHIFT_YEARS, -1},
        {DialActionPayload.Action.SHIFT_YEARS, 1}
    };

    /** The pace slider, in real minutes to one in-game day: 1 min .. 2 h. */
    private static final int MIN_DAY_MINUTES = 1;
    /**
     * Pace slider range in real minutes per in-game day.
     */
    private static final int MAX_DAY_MINUTES = 120;

    /**
     * Kept so commitClock and follow can read and move the sliders.
     */
    private @Nullable GenesisSlider hour;
    private @Nullable GenesisSlider minute;
    private @Nullable GenesisSlider dayLength;

    public TimeTab(GenesisDialScreen screen) {
        super(screen);
    }

    @Override
    public Component title() {
        return Component.translatable("gui.genesis_horizon.dial.tab.time");
    }

    @Override
    public void build(int x, int y, int width, int height) {
        GenesisCalendar calendar = calendar();
        GenesisTime now = ClientGenesisTime.getTime();

        // With no client time yet, the clock starts at 0:00.
        int hourNow = now == null ? 0 : now.hour();
        int minuteNow = now == null ? 0 : now.minute();

        int cursor = y + headingLift();
        heading(Component.translatable("gui.genesis_horizon.dial.clock"), x, cursor);
        int gap = 4;
        int half = (width - gap) / 2;
        // Hours span 0 to hoursPerDay-1 and minutes span 0 to minutesPerHour-1, in whole steps;
        // every change in either slider calls commitClock.
        hour = screen.add(new GenesisSlider(
                x,
                cursor,
                half,
                ROW,
                0.0D,
                calendar.hoursPerDay() - 1,
                1.0D,
                hourNow,
                value -> Component.translatable("gui.genesis_horizon.dial.hour", (int) value),
                value -> commitClock()));
        minute = screen.add(new GenesisSlider(
                x + half + gap,
                cursor,
                width - half - gap,
                ROW,
                0.0D,
                calendar.minutesPerHour() - 1,
                1.0D,
                minuteNow,
                value -> Component.translatable("gui.genesis_horizon.dial.minute",
                        String.format(Locale.ROOT, "%02d", (int) value)),
                value -> commitClock()));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.phase"), x, cursor);
        row(x, cursor, width, PHASES.length,
                index -> Component.translatable(PHASES[index].getTranslationKey()),
                index -> GenesisDialScreen.send(DialActionPayload.Action.SET_DAY_PHASE, PHASES[index].ordinal()));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.date"), x, cursor);
        // Label and sender read the same DATE_STEPS entry by index, which keeps each button's text
        // and action paired.
        row(x, cursor, width, DATE_STEPS.length, TimeTab::dateStepLabel, index -> GenesisDialScreen.send(
                (DialActionPayload.Action) DATE_STEPS[index][0],
                (Integer) DATE_STEPS[index][1]));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.season"), x, cursor);
        Season[] seasons = Season.valuesView();
        // One button per season, sent by ordinal.
        row(x, cursor, width, seasons.length,
                index -> Component.translatable(seasons[index].getTranslationKey()),
                index -> GenesisDialScreen.send(DialActionPayload.Action.SET_SEASON, seasons[index].ordinal()));
        cursor += ROW + GAP + headingLift();

        heading(Component.translatable("gui.genesis_horizon.dial.pace"), x, cursor);
        // Width of the reset button; the pace slider gets the rest minus a 4-pixel gap.
        int reset = 96;
        // Sends the pace as seconds per day: a value of 20 minutes becomes 1200.
        dayLength = screen.add(new GenesisSlider(
                x,
                cursor,
                width - reset - gap,
                ROW,
                MIN_DAY_MINUTES,
                MAX_DAY_MINUTES,
                1.0D,
                realMinutesPerDay(calendar),
                value -> Component.translatable(
                        "gui.genesis_horizon.dial.pace_value",
                        String.format(Locale.ROOT, "%.0f", value)),
                value -> GenesisDialScreen.send(
                        DialActionPayload.Action.SET_DAY_LENGTH,
                        (int) Math.round(value * 60.0D))));
        screen.add(new GenesisButton(
                x + width - reset,
                cursor,
                reset,
                ROW,
                Component.translatable("gui.genesis_horizon.dial.pace_reset"),
                () -> GenesisDialScreen.send(DialActionPayload.Action.RESET_CALENDAR, 0)));
        cursor += ROW + GAP;

        note(Component.translatable("gui.genesis_horizon.dial.forward_only"), x, cursor + 2, 0xFF8C95A3);
    }

    /**
     * Picks the unit key from the step's action, falling back to day for SHIFT_DAYS. Positive
     * amounts get a plus sign and negatives keep their own: {SHIFT_MONTHS, 1} yields the month key
     * with +1.
     */
    private static Component dateStepLabel(int index) {
        int amount = (Integer) DATE_STEPS[index][1];
        String unit = switch ((DialActionPayload.Action) DATE_STEPS[index][0]) {
            case SHIFT_MONTHS -> "month";
            case SHIFT_YEARS -> "year";
            default -> "day";
        };
        return Component.translatable("gui.genesis_horizon.dial.step." + unit,
                amount > 0 ? "+" + amount : String.valueOf(amount));
    }

    /** Reassemble the time of day that the two sliders describe before sending it. */
    private void commitClock() {
        // Nothing is sent until both sliders exist.
        if (hour == null || minute == null) {
            return;
        }
        GenesisCalendar calendar = calendar();
        // For a 24-hour, 60-minute, 24000-tick day, 6:30 gives (6 + 30/60) / 24 = 0.2708, which
        // rounds to tick 6500. The result is then clamped into 0 to ticksPerDay-1.
        double dayFraction = (hour.raw() + minute.raw() / calendar.minutesPerHour()) / calendar.hoursPerDay();
        int tickIntoDay = (int) Math.round(dayFraction * calendar.ticksPerDay());
        GenesisDialScreen.send(
                DialActionPayload.Action.SET_TIME_OF_DAY,
                Math.clamp(tickIntoDay, 0, calendar.ticksPerDay() - 1));
    }

    @Override
    public void follow() {
        // Without a known time nothing changes. A slider being dragged is left alone so the world
        // does not pull it away mid-drag, and the pace uses the live calendar rather than the one
        // build saw.
        GenesisTime now = ClientGenesisTime.getTime();
        if (now == null) {
            return;
        }
        if (hour != null && !hour.isAdjusting()) {
            hour.setRaw(now.hour());
        }
        if (minute != null && !minute.isAdjusting()) {
            minute.setRaw(now.minute());
        }
        if (dayLength != null && !dayLength.isAdjusting()) {
            dayLength.setRaw(realMinutesPerDay(now.calendar()));
        }
    }

    /**
     * Real minutes per calendar day at 20 ticks per second: 24000 ticks give 24000 / 20 / 60 = 20.
     */
    private static double realMinutesPerDay(GenesisCalendar calendar) {
        return calendar.ticksPerDay() / (double) MINECRAFT_TICKS_PER_SECOND / 60.0D;
    }

    /**
     * Calendar of the current client time, or DEFAULT when none is known yet.
     */
    private static GenesisCalendar calendar() {
        GenesisTime now = ClientGenesisTime.getTime();
        return now == null ? GenesisCalendar.DEFAULT : now.calendar();
    }

    private static final int MINECRAFT_TICKS_PER_SECOND = 20;
}
