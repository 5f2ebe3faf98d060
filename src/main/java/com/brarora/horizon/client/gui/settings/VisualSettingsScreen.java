package com.brarora.horizon.client.gui.settings;

import com.brarora.core.perf.GenesisProfiler;
import com.brarora.horizon.client.atmosphere.ParticleCensus;
import com.brarora.horizon.client.compat.Compatibility;
import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisPaletteScreen;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.client.gui.widget.GenesisSlider;
import com.brarora.horizon.client.palette.GenesisPalette;
import com.brarora.horizon.client.particle.ParticleEditor;
import com.brarora.horizon.client.particle.ParticleEditorScreen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.jspecify.annotations.Nullable;

/**
 * The full-control side panel: every visual setting, one page per group.
 *
 * <p>Anything with two states is a {@link GenesisButton} toggle; anything that
 * runs between two bounds is a {@link GenesisSlider}.</p>
 *
 * <p>No applying step. A control writes its value back as soon as it changes,
 * so the thing on screen is always the thing that will be saved.</p>
 */
public class VisualSettingsScreen extends Screen {

    /** Prefix of the translation keys used by this panel. */
    private static final String KEY = "gui.genesis_horizon.settings.";

    private static final int PANEL_WIDTH = 296;
    private static final int MARGIN      = 4;
    private static final int PADDING     = 8;
    private static final int ROW         = 17;
    private static final int ROW_STEP    = ROW + 4;
    private static final int TAB         = 16;
    private static final int LABEL_WIDTH = 136;
    private static final int TABS_Y      = 24;
    private static final int BODY_Y      = 48;
    /**
     * Space below the body for the two rows of footer buttons. Kept in one
     * place so the panel can be sized to its content.
     */
    private static final int FOOTER      = 5 + ROW_STEP * 2;

    /** Fixed width of a compatibility "fix" button, enough for its label. */
    private static final int FIX_WIDTH = 74;

    private static final VisualSetting.Group[] PAGES = VisualSetting.Group.values();

    private final @Nullable Screen parent;
    /** Top left of the panel. Fixed for the whole visit. */
    private int left;
    private int top;

    /**
     * Height of the panel. Sized to hold the longest page in full and capped to
     * the screen, and never shrunk to fit a shorter one, so the panel does not
     * jump when switching tabs.
     */
    private int panelHeight;
    /** Bottom edge of the body, where the footnote begins. */
    private int bodyBottom;
    /** Rows that fit in the body at once. */
    private int visibleRows;

    private VisualSetting.Group page = VisualSetting.Group.ATMOSPHERE;
    private int scroll;
    private boolean hidden;

    /**
     * Set by a control's callback rather than rebuilding the screen directly.
     * The callback runs inside a button that the rebuild would replace, so the
     * rebuild waits for the next tick.
     */
    private boolean outdated;

    public VisualSettingsScreen(@Nullable Screen parent) {
        super(GenesisFont.translatable("gui.genesis_horizon.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Runs before scan() is read for the sizing below and before any page reads its findings.
        Compatibility.refresh();
        this.left = MARGIN;
        this.top = MARGIN;
        int available = this.height - MARGIN * 2;
        // Sized for the longest page plus every compatibility finding, not just this page's, so no
        // page outgrows the panel, with the footnote line below the rows. With a 10-row longest
        // page, 2 findings and the 12-high face: 48 + 12 * 21 + 14 + 47 = 361, then capped to the
        // screen height less 8.
        int wanted = BODY_Y + (longestPage() + Compatibility.scan().size()) * ROW_STEP
            + GenesisFont.lineHeight() + 2 + FOOTER;
        this.panelHeight = Math.min(wanted, available);
        this.bodyBottom = top + panelHeight - FOOTER;
        rebuild();
    }

    private static int longestPage() {
        int longest = 0;
        for (VisualSetting.Group group : PAGES) {
            longest = Math.max(longest, VisualSetting.on(VisualSettings.all(), group).size());
        }
        return longest;
    }

    @Override
    public void tick() {
        super.tick();
        // Cleared before rebuilding, so a callback that sets it again during the rebuild still
        // gets its rebuild on the next tick.
        if (outdated) {
            outdated = false;
            rebuild();
        }
    }

    private void rebuild() {
        clearWidgets();
        addHide();
        // Collapsed keeps only the hide button, and visibleRows keeps the value from the last full
        // build.
        if (hidden) {
            return;
        }
        int noticeRows = Compatibility.on(page).size();
        // Findings on the page take rows away from the settings, and the footnote line is kept
        // clear below them. With panelHeight 361 and no findings: (361 - 47 - 14 - 48) / 21 = 12
        // rows. Never below 1, even when the screen is too short for any.
        this.visibleRows = Math.max(1, (footnoteTop() - rowsTop()) / ROW_STEP - noticeRows);
        addTabs();
        addNotices();
        addRows();
        addFooter();
    }

    /** Top of the body, below the tabs, where the notices start. */
    private int rowsTop() {
        return top + BODY_Y;
    }

    /** Top of the footnote, the last line above the bottom of the body. */
    private int footnoteTop() {
        return bodyBottom - GenesisFont.lineHeight() - 2;
    }

    /** Top of the settings rows, below the tabs and the notices. */
    private int settingsTop() {
        return rowsTop() + Compatibility.on(page).size() * ROW_STEP;
    }

    private void addNotices() {
        int y = rowsTop();
        for (Compatibility.Finding finding : Compatibility.on(page)) {
            Component label = finding.fixLabel();
            if (label != null && finding.fix() != null) {
                Runnable fix = finding.fix();
                GenesisButton button = new GenesisButton(
                    left + PANEL_WIDTH - PADDING - FIX_WIDTH, y, FIX_WIDTH, ROW, label,
                    () -> {
                        fix.run();
                        this.outdated = true;
                    });
                button.setTooltip(Tooltip.create(finding.detail()));
                addRenderableWidget(button);
            }
            y += ROW_STEP;
        }
    }

    private void addTabs() {
        // The space between tabs is constant so the slack does not pile up
        // between two particular ones.
        int span = (PANEL_WIDTH - PADDING * 2 - (PAGES.length - 1) * 3) / PAGES.length;
        int x = left + PADDING;
        for (VisualSetting.Group group : PAGES) {
            addRenderableWidget(new GenesisButton(x, top + TABS_Y, span, TAB,
                Component.translatable(KEY + "page." + group.name().toLowerCase(Locale.ROOT)),
                () -> select(group)).held(group == page));
            x += span + 3;
        }
    }

    private void select(VisualSetting.Group group) {
        // Selecting the open page again keeps its scroll.
        if (group == page) {
            return;
        }
        page = group;
        scroll = 0;
        outdated = true;
    }

    private List<VisualSetting> rows() {
        return VisualSetting.on(VisualSettings.all(), page);
    }

    private void addRows() {
        List<VisualSetting> rows = rows();
        // Kept within 0 to rows minus visibleRows, e.g. 0 to 8 for 20 rows with 12 visible, since
        // visibleRows may have changed since the last build.
        this.scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - visibleRows));
        int controlX = left + PADDING + LABEL_WIDTH;
        // 144 wide, or 136 when the page overflows and the scrollbar needs its lane.
        int controlWidth = PANEL_WIDTH - PADDING * 2 - LABEL_WIDTH - scrollbarLane(rows.size());
        int y = settingsTop();
        for (int index = scroll; index < Math.min(rows.size(), scroll + visibleRows); index++) {
            addRenderableWidget(control(rows.get(index), controlX, y, controlWidth));
            y += ROW_STEP;
        }
    }

    /** Space the scrollbar takes out of the control column, or nothing. */
    private int scrollbarLane(int rowCount) {
        return rowCount > visibleRows ? 8 : 0;
    }

    private GenesisSlider sliderFor(VisualSetting.Number number, int x, int y, int width) {
        return new GenesisSlider(x, y, width, ROW,
            number.minimum(), number.maximum(), number.step(), number.get(),
            number::format,
            value -> {
                number.set(value);
                // Saved on every change, so nothing is lost if the screen is left without Done.
                number.save();
                this.outdated = true;
            });
    }

    /**
     * The widget for one setting. A switch is a button; anything with a range
     * is a slider.
     */
    private AbstractWidget control(VisualSetting setting, int x, int y, int width) {
        AbstractWidget widget;
        if (setting instanceof VisualSetting.Toggle toggle) {
            widget = new GenesisButton(x, y, width, ROW,
                Component.translatable(KEY + (toggle.get() ? "on" : "off")), () -> {
                    toggle.set(!toggle.get());
                    toggle.save();
                    this.outdated = true;
                }).held(toggle.get());
        } else {
            // Any setting that is not a Toggle is treated as a Number; another kind would fail
            // this cast.
            widget = sliderFor((VisualSetting.Number) setting, x, y, width);
        }
        Component description = setting.description();
        if (description != null) {
            widget.setTooltip(Tooltip.create(description));
        }
        return widget;
    }

    private void addFooter() {
        // Two rows of three buttons across the full inner width of the panel.
        int inner = PANEL_WIDTH - PADDING * 2;
        // The 5 matches the gap built into FOOTER.
        int upper = top + panelHeight - FOOTER + 5;
        // (280 - 6) / 3 = 91. The third button in each row takes what is left, 280 - 188 = 92, so
        // the row ends flush with the inner edge.
        int third = (inner - 6) / 3;

        addRenderableWidget(new GenesisButton(left + PADDING, upper, third, ROW,
            Component.translatable(KEY + "presets"),
            () -> Minecraft.getInstance().setScreen(new VisualPresetScreen(this))));

        // Gated on a live level: the palette reads from the level's registries.
        GenesisButton colours = new GenesisButton(left + PADDING + third + 3, upper, third, ROW,
            Component.translatable(KEY + "colours"), this::openPalette);
        colours.active = Minecraft.getInstance().level != null;
        colours.setTooltip(Tooltip.create(Component.translatable(
            colours.active ? KEY + "colours.tip" : KEY + "colours.no_world")));
        addRenderableWidget(colours);

        // Greyed without a level, like the colours button.
        GenesisButton particles = new GenesisButton(
            left + PADDING + (third + 3) * 2, upper, inner - (third + 3) * 2, ROW,
            Component.translatable(KEY + "particle_editor"),
            this::openParticleEditor);
        particles.active = Minecraft.getInstance().level != null;
        particles.setTooltip(Tooltip.create(Component.translatable(
            particles.active ? KEY + "particle_editor.tip" : KEY + "colours.no_world")));
        addRenderableWidget(particles);

        int lower = upper + ROW_STEP;
        addRenderableWidget(new GenesisButton(left + PADDING, lower, third, ROW,
            Component.translatable(KEY + "reset_page"), () -> {
                VisualSettings.resetGroup(page);
                this.outdated = true;
            }));

        GenesisButton everything = new GenesisButton(left + PADDING + third + 3, lower, third, ROW,
            Component.translatable(KEY + "all_settings"), this::openGeneratedScreen);
        everything.setTooltip(Tooltip.create(Component.translatable(KEY + "all_settings.tip")));
        addRenderableWidget(everything);

        addRenderableWidget(new GenesisButton(
            left + PADDING + (third + 3) * 2, lower, inner - (third + 3) * 2, ROW,
            Component.translatable("gui.done"), this::onClose));
    }

    private void openParticleEditor() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // The editor screen opens only when open() returns true.
        if (ParticleEditor.open(minecraft.level.registryAccess())) {
            minecraft.setScreen(new ParticleEditorScreen(this));
        }
    }

    private void openPalette() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        GenesisPalette.open(minecraft.level.registryAccess());
        minecraft.setScreen(new GenesisPaletteScreen(this));
    }

    private void openGeneratedScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        ModContainer container =
            ModList.get()
                .getModContainerById("genesis_horizon").orElse(null);
        // Without the mod's container the button does nothing.
        if (container != null) {
            minecraft.setScreen(new ConfigurationScreen(container, this));
        }
    }

    /**
     * Collapse and restore. Collapsed is a corner button and nothing else, so
     * the world behind it can be seen while checking something.
     */
    private void addHide() {
        GenesisButton hide = new GenesisButton(
            hidden ? MARGIN : left + PANEL_WIDTH - PADDING - 46,
            hidden ? MARGIN : top + 6,
            46, 13,
            Component.translatable(KEY + (hidden ? "show" : "hide")),
            () -> {
                hidden = !hidden;
                this.outdated = true;
            });
        hide.setTooltip(Tooltip.create(Component.translatable(KEY + "hide.tip")));
        addRenderableWidget(hide);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!hidden && mouseX >= left && mouseX < left + PANEL_WIDTH
                && mouseY >= settingsTop() && mouseY < bodyBottom) {
            int was = scroll;
            // Moves one row per notch whatever the size of deltaY, and stays within 0 to rows
            // minus visibleRows.
            scroll = Mth.clamp(scroll - (int) Math.signum(deltaY), 0, Math.max(0, rows().size() - visibleRows));
            if (scroll != was) {
                // Rebuilds at once: this runs outside any widget's callback, so there is no need
                // to wait for the tick.
                rebuild();
            }
            // The event is consumed whenever the pointer is over the rows, even when the scroll
            // did not move.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // H toggles collapse from either state and is not passed on.
        if (event.key() == InputConstants.KEY_H) {
            hidden = !hidden;
            this.outdated = true;
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The world must stay visible.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Collapsed draws only the widgets, which are now just the corner button, without the
        // panel.
        if (hidden) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            return;
        }
        GenesisTheme.panel(graphics, left, top, PANEL_WIDTH, panelHeight);
        graphics.text(GenesisFont.font(), this.title, left + PADDING, top + 7, 0xFFE0C070);
        // Widgets are drawn over the panel, and the text and scrollbar drawn after go on top of
        // them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        drawNotices(graphics, mouseX, mouseY);
        drawLabels(graphics);
        drawCost(graphics);
        drawScrollbar(graphics);
        drawFootnote(graphics);
    }

    private void drawNotices(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int y = rowsTop();
        for (Compatibility.Finding finding : Compatibility.on(page)) {
            int colour = finding.severity() == Compatibility.Severity.WARN
                ? 0xFFFFC24A : 0xFF8C95A3;
            graphics.fill(left + PADDING, y + 2, left + PADDING + 2, y + ROW - 2, colour);
            // The line carries only the headline, cut to fit beside the fix
            // button; the full explanation is in the tooltip.
            int width = PANEL_WIDTH - PADDING * 2 - (finding.fixLabel() == null ? 0 : FIX_WIDTH + 4) - 8;
            Component line = finding.title();
            graphics.text(GenesisFont.font(),
                GenesisFont.apply(Component.literal(
                    GenesisFont.font().plainSubstrByWidth(line.getString(), width)).copy()),
                left + PADDING + 6, GenesisFont.centreLine(y, ROW), colour);
            // The whole notice row shows the detail, not only the headline text.
            if (mouseY >= y && mouseY < y + ROW && mouseX >= left && mouseX < left + PANEL_WIDTH) {
                graphics.setTooltipForNextFrame(finding.detail(), mouseX, mouseY);
            }
            y += ROW_STEP;
        }
    }

    private void drawLabels(GuiGraphicsExtractor graphics) {
        List<VisualSetting> rows = rows();
        int y = settingsTop();
        for (int index = scroll; index < Math.min(rows.size(), scroll + visibleRows); index++) {
            VisualSetting setting = rows.get(index);
            // A value that differs from the shipped one is lit in the accent colour.
            int colour = setting.isDefault() ? 0xFFECEFF4 : 0xFFE0C070;
            graphics.text(GenesisFont.font(), setting.label(),
                left + PADDING, GenesisFont.centreLine(y, ROW), colour);
            y += ROW_STEP;
        }
    }

    /**
     * What the atmosphere costs, listed on the Performance page only: one line
     * per client profiler reading that has ticked, then the summed mean as a
     * share of a 60 fps frame.
     *
     * <p>These values are read live, never written back.</p>
     */
    private void drawCost(GuiGraphicsExtractor graphics) {
        if (page != VisualSetting.Group.PERFORMANCE) {
            return;
        }
        // Placed 4 below the rows in view on this page.
        int y = settingsTop() + Math.min(rows().size(), visibleRows) * ROW_STEP + 4;
        graphics.text(GenesisFont.font(), GenesisFont.translatable("gui.genesis_horizon.settings.cost.header"),
            left + PADDING, y, 0xFF8C95A3);
        y += GenesisFont.lineHeight() + 2;

        double total = 0;
        for (GenesisProfiler.Reading reading : GenesisProfiler.readings(GenesisProfiler.Scope.CLIENT)) {
            // A span that has never ticked is left out rather than printed as a
            // row of zeros.
            if (reading.ticks() == 0) {
                continue;
            }
            // Stops at the bottom of the body. Readings past that point are neither printed nor
            // added to the total.
            if (y + GenesisFont.lineHeight() > bodyBottom) {
                break;
            }
            total += reading.meanMicros();
            graphics.text(GenesisFont.font(), GenesisFont.literal(reading.name()), left + PADDING, y, 0xFFECEFF4);
            Component figure = GenesisFont.translatable("gui.genesis_horizon.settings.cost.line",
                String.format(Locale.ROOT, "%.0f", reading.meanMicros()),
                String.format(Locale.ROOT, "%.0f", reading.worstMicros()));
            graphics.text(GenesisFont.font(), figure,
                left + PANEL_WIDTH - PADDING - GenesisFont.font().width(figure), y, 0xFF8C95A3);
            y += GenesisFont.lineHeight() + 1;
        }

        // Nothing is printed when no reading has ticked, or when no room is left for the line.
        if (total <= 0 || y + GenesisFont.lineHeight() > bodyBottom) {
            return;
        }
        // One frame at 60 fps, in microseconds.
        double share = total / 16666.666666666668;
        Component line = GenesisFont.translatable("gui.genesis_horizon.settings.cost.total",
            String.format(Locale.ROOT, "%.0f", total),
            String.format(Locale.ROOT, "%.1f", share * 100));
        graphics.text(GenesisFont.font(), line, left + PADDING, y + 2,
            share > 0.15 ? 0xFFFFC24A : 0xFF7FD18A);
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        List<VisualSetting> rows = rows();
        if (rows.size() <= visibleRows) {
            return;
        }
        int trackX = left + PANEL_WIDTH - PADDING - 4;
        int trackTop = settingsTop();
        int trackHeight = visibleRows * ROW_STEP - 4;
        graphics.fill(trackX, trackTop, trackX + 3, trackTop + trackHeight, 0x40FFFFFF);
        // The thumb is never shorter than 8. With 12 of 20 rows visible, the track is 248, the
        // thumb 148 and the travel 100, so a scroll of 4 of a possible 8 puts it 50 down.
        int thumb = Math.max(8, trackHeight * visibleRows / rows.size());
        int travel = trackHeight - thumb;
        int offset = rows.size() == visibleRows ? 0 : travel * scroll / (rows.size() - visibleRows);
        graphics.fill(trackX, trackTop + offset, trackX + 3, trackTop + offset + thumb, 0xFFE0C070);
    }

    private void drawFootnote(GuiGraphicsExtractor graphics) {
        int y = footnoteTop();
        Component note = switch (page) {
            case SOUND -> Component.translatable("gui.genesis_horizon.settings.note.sound");
            // A live particle count beside the cost figures it explains.
            case PERFORMANCE -> Component.translatable("gui.genesis_horizon.settings.note.particles",
                liveParticles());
            // On the particles page, any finding replaces the count of changed settings with the
            // number of findings.
            case PARTICLES -> Compatibility.scan().isEmpty()
                ? Component.translatable("gui.genesis_horizon.settings.note.changed", VisualSettings.changedCount())
                : Component.translatable("gui.genesis_horizon.settings.note.compat", Compatibility.scan().size());
            default -> Component.translatable("gui.genesis_horizon.settings.note.changed", VisualSettings.changedCount());
        };
        graphics.text(GenesisFont.font(), GenesisFont.apply(note.copy()), left + PADDING, y, 0xFF8C95A3);
    }

    /**
     * Live particles, summed over every group of the particle census. Negative
     * counters count as zero.
     */
    private static int liveParticles() {
        int total = 0;
        for (Map.Entry<String, AtomicInteger> group
                : ParticleCensus.all().entrySet()) {
            total += Math.max(0, group.getValue().get());
        }
        return total;
    }

    @Override
    public void onClose() {
        // Saves once more on leaving, whether by Done or by Escape.
        VisualSettings.save();
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the panel, which stays see-through.
        return false;
    }
}
