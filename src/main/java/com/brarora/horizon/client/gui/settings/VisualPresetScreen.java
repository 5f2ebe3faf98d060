/*
 * Lists the built-in presets followed by the player's saved ones, gives each row an apply button
 * and, for saved presets only, share and delete buttons, and adds a footer for naming, saving and
 * importing presets. Init sizes the panel from the row count and screen height, and rebuild
 * re-creates the widgets for the rows visible at the current scroll offset. Button callbacks that
 * change the library only set the outdated flag, and the next tick reloads the list and rebuilds.
 * Status messages replace the hint line and clear themselves after a countdown.
 */
package com.brarora.horizon.client.gui.settings;

import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.brarora.horizon.client.gui.widget.GenesisButton;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Where the player picks a preset, keeps their own and shares them.
 *
 * <p>Reached from {@link VisualSettingsScreen}, which it returns to on close.</p>
 */
public class VisualPresetScreen extends Screen {
    private static final String KEY = "gui.genesis_horizon.settings.";
    private static final int PANEL_WIDTH = 296;
    private static final int MARGIN = 4;
    private static final int PADDING = 8;
    private static final int ROW = 17;
    private static final int ROW_STEP = 21;
    private static final int BODY_Y = 24;
    /**
     * Holds the two footer button rows: the first starts 6 below the footer top and the second 21
     * below that, ending 6 + 21 + 17 = 44 into the 48.
     */
    private static final int FOOTER = 48;
    private static final int APPLY_WIDTH = 54;
    private static final int SMALL_WIDTH = 34;
    /**
     * At 20 client ticks a second this keeps a message up for 5 seconds.
     */
    private static final int STATUS_TICKS = 100;

    private final VisualSettingsScreen parent;
    private final List<VisualPreset> rows = new ArrayList<>();

    private int left;
    private int top;
    private int panelHeight;
    private int visibleRows;
    /**
     * Index of the first visible row, kept between 0 and rows.size() - visibleRows.
     */
    private int scroll;

    /**
     * Null until the first footer is built, then replaced on each rebuild so the typed text can be
     * carried over.
     */
    private @Nullable EditBox name;
    private Component status = Component.empty();
    private int statusTicks;
    /**
     * Set by save, delete and import callbacks so the reload and rebuild run on the next tick, not
     * inside the click.
     */
    private boolean outdated;

    public VisualPresetScreen(VisualSettingsScreen parent) {
        super(GenesisFont.translatable(KEY + "presets.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        left = MARGIN;
        top = MARGIN;
        collect();
        int available = height - MARGIN * 2;
        // The panel grows by 21 per row plus header, status line and footer, capped to the screen.
        // Six rows with the 12-high face want 24 + 126 + 14 + 48 = 212. On a 150-high screen the
        // cap is 142, leaving (142 - 24 - 14 - 48) / 21 = 2 visible rows. At least one row slot
        // is kept even with no rows.
        panelHeight = Math.min(BODY_Y + Math.max(1, rows.size()) * ROW_STEP + statusLine() + FOOTER, available);
        // Rows that do not fit in the panel are reached by scrolling.
        visibleRows = Math.max(1, (panelHeight - BODY_Y - statusLine() - FOOTER) / ROW_STEP);
        rebuild();
    }

    /** The status or hint line between the rows and the footer. */
    private static int statusLine() {
        return GenesisFont.lineHeight() + 2;
    }

    /**
     * Built-ins come first, then saved presets in file name order; scroll and the row loops index
     * this combined list.
     */
    private void collect() {
        rows.clear();
        rows.addAll(VisualPreset.BUILT_IN);
        rows.addAll(PresetLibrary.saved());
    }

    @Override
    public void tick() {
        super.tick();
        // A count of zero means no message is pending, so the status is cleared only on the tick
        // the countdown reaches zero.
        if (statusTicks > 0 && --statusTicks == 0) {
            status = Component.empty();
        }
        if (outdated) {
            outdated = false;
            collect();
            rebuild();
        }
    }

    private void rebuild() {
        clearWidgets();
        // Clamped again because the row count may have shrunk: with 6 rows and 2 visible the limit
        // is 4, and after a delete leaves 5 rows a scroll of 4 drops to 3.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - visibleRows));

        int y = top + BODY_Y;
        for (int index = scroll; index < Math.min(rows.size(), scroll + visibleRows); index++) {
            addRow(rows.get(index), y);
            y += ROW_STEP;
        }
        addFooter();
    }

    private void addRow(VisualPreset preset, int y) {
        // Buttons are placed right to left. With left 4, right is 292, delete sits at 258 and
        // share at 221, so apply lands at 164 for a saved preset and at 238 for a built-in.
        int right = left + PANEL_WIDTH - PADDING;
        int deleteX = right - SMALL_WIDTH;
        int shareX = deleteX - SMALL_WIDTH - 3;
        int applyX = preset.builtIn() ? right - APPLY_WIDTH : shareX - APPLY_WIDTH - 3;

        GenesisButton apply = new GenesisButton(applyX, y, APPLY_WIDTH, ROW,
                Component.translatable(KEY + "preset.apply"), () -> {
            // The count covers only recorded values that matched a known setting and were written.
            int moved = preset.apply();
            say(Component.translatable(KEY + "preset.applied", preset.label(), moved));
        });
        apply.setTooltip(Tooltip.create(preset.description()));
        addRenderableWidget(apply);

        if (preset.builtIn()) {
            return;
        }
        addRenderableWidget(new GenesisButton(shareX, y, SMALL_WIDTH, ROW,
                Component.translatable(KEY + "preset.share"), () -> {
            Path file = PresetLibrary.export(preset);
            say(file == null
                    ? Component.translatable(KEY + "preset.share_failed")
                    : Component.translatable(KEY + "preset.shared",
                            PresetLibrary.exchangeFolder().getFileName().toString()));
        }));
        addRenderableWidget(new GenesisButton(deleteX, y, SMALL_WIDTH, ROW,
                Component.translatable(KEY + "preset.delete"), () -> {
            // A built-in or an already missing file returns false, and then no message is shown
            // and the list is not reloaded.
            if (PresetLibrary.delete(preset)) {
                say(Component.translatable(KEY + "preset.deleted", preset.label()));
                outdated = true;
            }
        }));
    }

    private void addFooter() {
        int y = top + panelHeight - FOOTER + 6;
        int inset = PADDING;
        int buttonWidth = 54;
        // 280 usable width minus the 54 save button and a 3 gap gives 223; the box is inset 1 on
        // each side to leave room for the outline drawn in extractRenderState.
        int boxWidth = (PANEL_WIDTH - inset * 2) - buttonWidth - 3;

        EditBox box = new EditBox(GenesisFont.font(), left + inset + 1, y + 1, boxWidth - 2, ROW - 2,
                Component.translatable(KEY + "preset.name"));
        box.setHint(GenesisFont.translatable(KEY + "preset.name"));
        box.setBordered(false);
        box.setMaxLength(32);
        box.setTextColor(0xFFECEFF4);
        box.addFormatter((text, cursor) -> FormattedCharSequence
                .forward(text, GenesisFont.style(Style.EMPTY)));
        // Keeps unsaved typing when a scroll or reload rebuilds the footer.
        if (name != null) {
            box.setValue(name.getValue());
        }
        name = box;
        addRenderableWidget(box);

        addRenderableWidget(new GenesisButton(left + inset + boxWidth + 3, y, buttonWidth, ROW,
                Component.translatable(KEY + "preset.save"), this::saveCurrent));

        int lower = y + ROW_STEP;
        int importWidth = 138;
        GenesisButton take = new GenesisButton(left + inset, lower, importWidth, ROW,
                Component.translatable(KEY + "preset.import"), () -> {
            // Each imported preset is written under the file name derived from its own name, so it
            // replaces any library preset with the same derived name and still counts as taken.
            int taken = PresetLibrary.importAll();
            say(Component.translatable(KEY + "preset.imported", taken,
                    PresetLibrary.exchangeFolder().getFileName().toString()));
            outdated = true;
        });
        take.setTooltip(Tooltip.create(Component.translatable(KEY + "preset.import.tip",
                PresetLibrary.exchangeFolder().toString())));
        addRenderableWidget(take);
        // Takes the width left after the import button: 280 - 138 - 3 = 139.
        addRenderableWidget(new GenesisButton(left + inset + importWidth + 3, lower,
                PANEL_WIDTH - inset * 2 - importWidth - 3, ROW,
                Component.translatable("gui.back"), this::onClose));
    }

    private void saveCurrent() {
        String typed = name == null ? "" : name.getValue();
        // A name that cleans down to nothing and a failed write both return null, so both show the
        // same failure message.
        VisualPreset saved = PresetLibrary.save(typed);
        if (saved == null) {
            say(Component.translatable(KEY + "preset.save_failed"));
            return;
        }
        // The count is the number of settings that differed from their default when captured.
        say(Component.translatable(KEY + "preset.saved_named", saved.label(), saved.values().size()));
        if (name != null) {
            name.setValue("");
        }
        outdated = true;
    }

    private void say(Component message) {
        status = message;
        statusTicks = STATUS_TICKS;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is taken only over the row area between the header and the footer; elsewhere
        // the event goes to the base screen.
        if (mouseX >= left && mouseX < left + PANEL_WIDTH
                && mouseY >= top + BODY_Y && mouseY < top + panelHeight - FOOTER) {
            int was = scroll;
            // signum moves one row per wheel event whatever its size; scrolling up lowers the
            // offset, and widgets are rebuilt only when it actually changes.
            scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, rows.size() - visibleRows));
            if (scroll != was) {
                rebuild();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn behind the panel.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GenesisTheme.panel(graphics, left, top, PANEL_WIDTH, panelHeight);
        graphics.text(GenesisFont.font(), title, left + PADDING, top + 7, 0xFFE0C070);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        int y = top + BODY_Y;
        // Walks the same window as rebuild so each label lines up with its buttons.
        for (int index = scroll; index < Math.min(rows.size(), scroll + visibleRows); index++) {
            VisualPreset row = rows.get(index);
            graphics.text(GenesisFont.font(), row.label(), left + PADDING,
                    GenesisFont.centreLine(y, ROW), 0xFFECEFF4);
            y += ROW_STEP;
        }

        if (name != null) {
            GenesisTheme.outline(graphics, name.getX() - 1, name.getY() - 1,
                    name.getWidth() + 2, name.getHeight() + 2,
                    name.isFocused() ? 0xFFE0C070 : 0x40FFFFFF);
        }

        // Any pending status message is shown in green, whatever it says; otherwise the hint is
        // shown in grey.
        Component line = status.getString().isEmpty()
                ? Component.translatable(KEY + "preset.hint")
                : status;
        graphics.text(GenesisFont.font(), GenesisFont.apply(line.copy()), left + PADDING,
                top + panelHeight - FOOTER - statusLine(),
                status.getString().isEmpty() ? 0xFF8C95A3 : 0xFF7FD18A);
    }

    @Override
    public void onClose() {
        // Returns to the settings screen instance this screen was opened from.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
