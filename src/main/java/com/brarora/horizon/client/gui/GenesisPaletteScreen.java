package com.brarora.horizon.client.gui;

import com.brarora.core.time.DayPhase;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.client.palette.GenesisPalette;
import com.brarora.horizon.client.palette.PaletteEntry;
import com.brarora.horizon.client.palette.PaletteField;
import com.brarora.horizon.client.palette.PaletteStore;
import com.brarora.horizon.sky.SkyProfiles;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Edits the sky palette.
 *
 * A panel of fixed width in the top-left corner: a searchable list of biomes or
 * layers on the left, and on the right the tabs and the fields of the selected
 * tab. The fields of one tab are shown at a time.
 *
 * Three list modes share the panel:
 *   BIOMES — the biome profiles.
 *   LAYERS — the layer profiles.
 *   NOW    — the profiles active at the player's eye position, with their weights.
 *
 * H hides the panel so only the preview bar remains. Esc is intercepted and
 * acts like Done: with unsaved edits the first press asks, the second discards.
 * Save writes the palette file; Export writes the edited files to a folder in
 * the game directory.
 */
public class GenesisPaletteScreen extends Screen {

    private static final String KEY = "gui.genesis_horizon.palette.";

    /** The left list — sized by {@link #listRows}. */
    private static final int LIST_WIDTH = 104;
    private static final int GAP = 6;
    private static final int FIELD_WIDTH = 208;
    /** Fixed content width. Every control sits in the same place for every biome. */
    private static final int PANEL_WIDTH = LIST_WIDTH + GAP + FIELD_WIDTH;
    /** Field label, clear of the controls so a long name never collides with them. */
    private static final int LABEL_WIDTH = 86;
    /** One list row button plus its gap — the line pitch of the list. */
    private static final int LIST_ROW = 13;
    private static final int BUTTON = 17;
    /** Colour swatch beside a colour field's picker button. */
    private static final int SWATCH = 9;

    private static final int SEARCH_Y = 14;
    private static final int HALVES_Y = 33;
    private static final int TABS_Y = 52;
    private static final int BODY_Y = 92;
    /** Field labels. */
    private static final int LABEL_COLOUR = 0xFFA0A0A0;

    /** A field this entry does not have. Dimmer than the label. */
    private static final int ABSENT_COLOUR = 0xFF585858;
    /** Colour marking a field changed from the shipped value. */
    private static final int EDITED_COLOUR = 0xFF7FD17F;

    /** Beside the count of unsaved edits. */
    private static final int UNSAVED_COLOUR = 0xFFE0B040;

    private static final int BORDER_COLOUR = 0xFF000000;
    /** The card behind the controls. */
    private static final int PANEL_COLOUR = 0xB0080B10;
    /** Scrollbar groove. */
    private static final int TRACK_COLOUR = 0x40FFFFFF;
    /** Scrollbar thumb. */
    private static final int THUMB_COLOUR = 0xFF808080;

    /** The tabs, three to a row. */
    private static final PaletteField.Group[] TABS = {
            PaletteField.Group.AIR,
            PaletteField.Group.SUSPENDED,
            PaletteField.Group.BAND,
            PaletteField.Group.CLOUD,
            PaletteField.Group.WATER,
            PaletteField.Group.HAZE,
    };

    /** Which list is shown. */
    private enum Mode { BIOMES, LAYERS, NOW }

    /** One list row: a display name, and where it comes from (so the editor can find the entry). */
    private record Row(Identifier id, String name, boolean biome, @Nullable Float weight) {
    }

    private final @Nullable Screen parent;
    private int left;
    private int top;
    private int panelBottom;      // the panel's bottom edge; the footer and status line hang off it
    private int fieldRow = 21;    // pitch of the settings rows; recomputed to fill the panel in init
    private int listRows = 8;     // rows shown at once; recomputed to fill the panel in init
    private int bodyBottom;       // where the list and the settings rows both stop
    private @Nullable EditBox search;
    private String query = "";

    private Mode mode = Mode.BIOMES;
    /** Whether the night profile is shown rather than the day one. */
    private boolean night;
    private PaletteField.Group tab = PaletteField.Group.AIR;
    /** The selected biome / layer's short name, or null before anything is selected. */
    private @Nullable String selected;
    private boolean selectedIsBiome = true;
    private int scroll;
    private int rowCount;
    private Component status = Component.empty();
    private int statusTicks;

    /**
     * H toggles this: hidden, every panel control is gone — only the preview
     * bar remains.
     */
    private boolean hidden;
    /** Close asked once with unsaved edits: the next request discards them. */
    private boolean confirmingClose;

    /** Defer a rebuild to the next tick rather than rebuilding inside a button's own callback. */
    private boolean outdated;

    /** The fields of the tab on screen. Rebuilt with the widgets. */
    private final List<PaletteField> shown = new ArrayList<>();

    public GenesisPaletteScreen(@Nullable Screen parent) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
    }

    /**
     * Opens on the given profile: its list, its name as the filter, and the
     * day or night half it belongs to.
     */
    public GenesisPaletteScreen(@Nullable Screen parent, Identifier profile) {
        this(parent);
        this.selectedIsBiome = GenesisPalette.isBiome(profile);
        this.mode = selectedIsBiome ? Mode.BIOMES : Mode.LAYERS;
        this.selected = GenesisPalette.shortName(profile);
        // The list opens filtered to this name.
        this.query = selected;
        // The half is read from the _night suffix of the profile path.
        this.night = profile.getPath().endsWith("_night");
    }

    @Override
    protected void init() {
        Minecraft minecraft = Minecraft.getInstance();
        // Open the model against the current registry if it is not open yet.
        if (minecraft.level != null && GenesisPalette.ids().isEmpty()) {
            GenesisPalette.open(minecraft.level.registryAccess());
        }

        this.left = 4;
        this.top = 4;
        // Room kept clear below the panel.
        int available = height - PalettePreviewBar.HEIGHT - 8;
        // Seven field rows at full pitch, plus room above and below, capped by the space left on
        // screen. At height 240, available is 176, so the panel stops at 180 rather than 4 + 92 +
        // 147 + 39 = 282; at height 400 it is 282.
        this.panelBottom = Math.min(top + BODY_Y + 7 * 21 + 39, top + available);
        int footerTop = panelBottom - BUTTON - 5;

        // The settings rows and the list stop together above the status line,
        // and both fit themselves into that height.
        this.bodyBottom = footerTop - 14;
        // The body height is split for seven rows and clamped to 14..21. At height 240, bodyBottom
        // is 144, so (144 - 96) / 7 = 6, raised to 14; at height 400, (246 - 96) / 7 = 21.
        this.fieldRow = Mth.clamp((bodyBottom - (top + BODY_Y)) / 7, 14, 21);
        // The list starts at the tabs' height in its own column and keeps at least three rows
        // however short the screen is. At height 240 that is (144 - 56) / 13 = 6 rows.
        this.listRows = Math.max(3, (bodyBottom - (top + TABS_Y)) / LIST_ROW);
        rebuild();
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown only runs while positive. When a message expires while a close is armed,
        // the arming lapses and the footer is rebuilt so Discard turns back into Done.
        if (statusTicks > 0 && --statusTicks == 0 && confirmingClose) {
            confirmingClose = false;
            outdated = true;
        }
        // After the tick, never inside a button's own callback.
        if (outdated) {
            outdated = false;
            rebuild();
        }
    }

    private void rebuild() {
        // Read before the widgets go: the new filter box takes the focus the old one had.
        boolean typing = search != null && search.isFocused();
        clearWidgets();
        // Hidden: every panel control goes, leaving only the preview bar below.
        if (!hidden) {
            addHeader();
            if (typing) setFocused(search);
            // The list comes before the fields because addList may auto-select the first row, and
            // addFields and addFooter read that selection in the same rebuild.
            addList();
            addTabs();
            addFields();
            addFooter();
        }
        // The shared preview bar. Always on, even hidden.
        PalettePreviewBar.build(width, height, hidden, () -> {
            hidden = !hidden;
            outdated = true;
        }, this::addRenderableWidget);
    }

    private void addHeader() {
        EditBox box = new EditBox(font, left, top + SEARCH_Y, LIST_WIDTH, BUTTON,
                Component.translatable(KEY + "search"));
        box.setHint(Component.translatable(KEY + "search").withStyle(ChatFormatting.DARK_GRAY));
        // Set the value before installing the responder: restoring the query on every rebuild
        // would otherwise fire it and schedule another rebuild, and so on for every tick.
        box.setValue(query);
        box.setResponder(value -> { query = value; scroll = 0; outdated = true; });
        search = box;
        addRenderableWidget(box);

        int x = left + LIST_WIDTH + GAP;
        int each = (FIELD_WIDTH - 4) / 3;
        addRenderableWidget(toggle(x, top + SEARCH_Y, each,
                Component.translatable(KEY + "biomes"), mode == Mode.BIOMES,
                () -> setMode(Mode.BIOMES)));
        addRenderableWidget(toggle(x + each + 2, top + SEARCH_Y, each,
                Component.translatable(KEY + "layers"), mode == Mode.LAYERS,
                () -> setMode(Mode.LAYERS)));
        // Lists the profiles active where the player stands.
        Button here = toggle(x + (each + 2) * 2, top + SEARCH_Y, each,
                Component.translatable(KEY + "now"), mode == Mode.NOW, () -> setMode(Mode.NOW));
        here.setTooltip(Tooltip.create(Component.translatable(KEY + "now.tip")));
        addRenderableWidget(here);

        // Day and night: picking one shows that half's profile and moves the
        // preview to noon or midnight. They split the list width between them.
        int half = (LIST_WIDTH - 2) / 2;
        addRenderableWidget(half(left, top + HALVES_Y, half,
                Component.translatable(KEY + "day"), !night, () -> {
                    night = false;
                    PalettePreviewBar.jumpTo(DayPhase.NOON);
                }));
        addRenderableWidget(half(left + half + 2, top + HALVES_Y, half,
                Component.translatable(KEY + "night"), night, () -> {
                    night = true;
                    PalettePreviewBar.jumpTo(DayPhase.MIDNIGHT);
                }));
    }

    /** Switch list, dropping whatever was selected from the other list. */
    private void setMode(Mode wanted) {
        mode = wanted;
        // addList then auto-selects the first row of the new list on the next rebuild.
        selected = null;
        scroll = 0;
    }

    /** A Day / Night button: highlighted when on, but always clickable. */
    private Button half(int x, int y, int width, Component label, boolean on, Runnable action) {
        // This does not set active like toggle does, so pressing the current half runs its action
        // again and jumps the preview once more.
        return Button.builder(on ? label.copy().withStyle(ChatFormatting.YELLOW) : label,
                        ignored -> { action.run(); outdated = true; })
                .bounds(x, y, width, BUTTON).build();
    }

    /**
     * A selectable button, switch or tab: highlighted and inactive while it is
     * the one selected.
     */
    private Button toggle(int x, int y, int width, Component label, boolean on, Runnable action) {
        Button button = Button.builder(on ? label.copy().withStyle(ChatFormatting.YELLOW) : label,
                        ignored -> { action.run(); outdated = true; })
                .bounds(x, y, width, BUTTON).build();
        // The selected one cannot be pressed again.
        button.active = !on;
        return button;
    }

    // ------------------------------------------------------------- List

    private void addList() {
        List<Row> rows = rows();
        rowCount = rows.size();
        // Keeps the last page full. With 20 rows and 8 shown, scroll runs 0..12; with fewer rows
        // than fit, it is 0.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows.size() - listRows));
        // Auto-select the first row when nothing is selected.
        if (selected == null && !rows.isEmpty()) select(rows.get(0));

        int y = top + TABS_Y;
        for (int i = scroll; i < Math.min(rows.size(), scroll + listRows); i++) {
            Row row = rows.get(i);
            // Both name and kind must match, since a biome and a layer can share a short name.
            boolean chosen = row.name().equals(selected) && row.biome() == selectedIsBiome;
            Component label = Component.literal(readable(row.name()));
            if (isEdited(row)) {
                // Edited entries are marked green.
                label = label.copy().withStyle(ChatFormatting.GREEN);
            }
            // In Now mode, say how much each one counts. In the other modes no
            // row carries a weight and the suffix is simply absent.
            if (row.weight() != null) {
                label = label.copy().append(Component.literal(" "
                        + Math.round(row.weight() * 100) + "%").withStyle(ChatFormatting.DARK_GRAY));
            }
            // The selected row goes inactive, so it cannot be pressed again.
            Button item = Button.builder(chosen ? label.copy().withStyle(ChatFormatting.YELLOW) : label,
                            ignored -> { select(row); outdated = true; })
                    .bounds(left, y, LIST_WIDTH - 4, LIST_ROW - 1).build();
            item.active = !chosen;
            addRenderableWidget(item);
            y += LIST_ROW;
        }
    }

    private void select(Row row) {
        selected = row.name();
        selectedIsBiome = row.biome();
        // Only Now lists day and night profiles as separate rows, so only there does picking a row
        // decide the half.
        if (mode == Mode.NOW) night = row.id().getPath().endsWith("_night");
    }

    private List<Row> rows() {
        if (mode == Mode.NOW) return activeRows();

        boolean biomes = mode == Mode.BIOMES;
        // Several profiles share a short name (day and night); list each name once,
        // keeping the first.
        Set<String> seen = new LinkedHashSet<>();
        List<Row> rows = new ArrayList<>();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Identifier id : GenesisPalette.ids()) {
            if (GenesisPalette.isBiome(id) != biomes) continue;
            String name = GenesisPalette.shortName(id);
            if (!needle.isEmpty() && !name.contains(needle)) continue;
            // Deduplicate after filtering, so the row kept is the first profile of that name that
            // passes the filter.
            if (!seen.add(name)) continue;
            rows.add(new Row(id, name, biomes, null));
        }
        return rows;
    }

    /**
     * The profiles weighing in at the player's eye position, as
     * {@link SkyProfiles#active} reports them, each with its weight.
     * Empty without a level or player.
     */
    private List<Row> activeRows() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return List.of();
        List<Row> rows = new ArrayList<>();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (SkyProfiles.Active active : SkyProfiles.active(
                minecraft.level, minecraft.player.getEyePosition())) {
            // No deduplication here: a day and a night profile of one name can both weigh in, and
            // each shows its own weight.
            String name = GenesisPalette.shortName(active.id());
            if (!needle.isEmpty() && !name.contains(needle)) continue;
            rows.add(new Row(active.id(), name, GenesisPalette.isBiome(active.id()), active.weight()));
        }
        return rows;
    }

    // ----------------------------------------------------------- Fields

    private void addTabs() {
        int x = left + LIST_WIDTH + GAP;
        int each = (FIELD_WIDTH - 4) / 3;
        for (int i = 0; i < TABS.length; i++) {
            PaletteField.Group group = TABS[i];
            Component label = Component.translatable(KEY + "group."
                    + group.name().toLowerCase(Locale.ROOT));
            // Three per row, lined up with the mode buttons above.
            addRenderableWidget(toggle(x + (i % 3) * (each + 2), top + TABS_Y + (i / 3) * (BUTTON + 2),
                    each, label, group == tab, () -> tab = group));
        }
    }

    private void addFields() {
        shown.clear();
        for (PaletteField field : PaletteField.EDITABLE) {
            if (field.group() == tab) shown.add(field);
        }
        Identifier id = currentId();
        PaletteEntry entry = id == null ? null : GenesisPalette.entry(id);
        // Without an entry no field rows are built. The tabs still show, and shown stays filled,
        // but the labels are skipped for the same reason.
        if (entry == null) return;

        int x = left + LIST_WIDTH + GAP;
        int y = top + BODY_Y;
        for (PaletteField field : shown) {
            addField(entry, id, field, x, y);
            y += fieldRow;
        }
    }

    /** One line for one field. Colour → picker button (+ strength slider, if it has one); otherwise a stepped slider. */
    private void addField(PaletteEntry entry, Identifier id, PaletteField field, int x, int y) {
        // Labels take the first 86 px and the controls get the remaining 122.
        int controls = x + LABEL_WIDTH;
        int span = FIELD_WIDTH - LABEL_WIDTH;

        // A field this entry does not have is still a row: drawn, greyed, and
        // never settable.
        if (!entry.has(field)) {
            Button absent = Button.builder(Component.translatable(KEY + "absent"), ignored -> {})
                    .bounds(controls, y, span, BUTTON).build();
            absent.active = false; // Greyed, and still hoverable for the tooltip.
            absent.setTooltip(Tooltip.create(Component.translatable(KEY + "absent.tip")));
            addRenderableWidget(absent);
            return;
        }

        if (field.isColour()) {
            int packed = entry.colour(field, 0);
            // Leave room for the strength slider when the field has one.
            int buttonWidth = field.hasStrength() ? span - 62 : span;
            // The leading spaces leave room for the swatch drawn over the button's left edge.
            Button pick = Button.builder(Component.literal("  " + hexOf(packed)),
                            ignored -> openPicker(entry, id, field))
                    .bounds(controls, y, buttonWidth, BUTTON).build();
            pick.setTooltip(Tooltip.create(Component.translatable(KEY + "pick.tip")));
            addRenderableWidget(pick);
            if (field.hasStrength()) {
                addRenderableWidget(new PaletteSlider(controls + buttonWidth + 2, y, span - buttonWidth - 2, BUTTON,
                        Component.translatable(KEY + "strength"), ARGB.alpha(packed) / 255.0f,
                        0.0f, 1.0f, 0.01f, value -> {
                            // The first unsaved change turns on Save, Revert all and Export, and
                            // marks the list, so the panel is laid out again on the next tick.
                            outdated |= !entry.isUnsaved();
                            entry.setColour(field, ARGB.color(Math.round(value * 255), packed));
                            GenesisPalette.apply(id);
                        }));
            }
            return;
        }

        // The slider starts at the field's minimum when the entry yields no number.
        addRenderableWidget(new PaletteSlider(controls, y, span, BUTTON, Component.empty(),
                entry.number(field, field.minimum()), field.minimum(), field.maximum(), field.step(),
                value -> {
                    // As for the strength slider: the first unsaved change lays the panel out again.
                    outdated |= !entry.isUnsaved();
                    entry.setNumber(field, value);
                    GenesisPalette.apply(id);
                }));
    }

    private void openPicker(PaletteEntry entry, Identifier id, PaletteField field) {
        if (minecraft == null) return;
        int packed = entry.colour(field, 0);
        // Alpha is read once, at opening, because the picker receives and returns only the 24-bit
        // RGB.
        int alpha = ARGB.alpha(packed);
        minecraft.setScreen(new ColourPickerScreen(this,
                Component.translatable(field.translationKey()),
                packed & 0xFFFFFF,
                rgb -> {
                    // Alpha is kept exactly as it was; only the colour changes.
                    entry.setColour(field, ARGB.color(alpha, rgb));
                    GenesisPalette.apply(id);
                }));
    }

    // ----------------------------------------------------------- Footer

    private void addFooter() {
        int y = panelBottom - BUTTON - 5;
        // Six buttons of 51 px with 2-px gaps take 316 px, inside the 318-px panel.
        int each = (LIST_WIDTH - 2) / 2;
        Identifier id = currentId();
        int unsaved = GenesisPalette.unsavedCount();

        Button save = Button.builder(Component.translatable(KEY + "save"), ignored -> save())
                .bounds(left, y, each, 20).build();
        // Save follows unsaved changes, while Revert, Revert all and Export follow edits from the
        // shipped value, which can remain after a save.
        save.active = unsaved > 0;
        // The tooltip names the file that is written.
        save.setTooltip(Tooltip.create(Component.translatable(KEY + "save.tip",
                PaletteStore.file().toAbsolutePath().toString())));
        addRenderableWidget(save);

        // Just this entry, together with its siblings.
        Button revert = Button.builder(Component.translatable(KEY + "revert"), ignored -> {
            // The id is captured when the footer is built, and the rebuild that follows picks up
            // the reverted values.
            for (Identifier sibling : siblingsOf(id)) GenesisPalette.revert(sibling);
            outdated = true;
        }).bounds(left + each + 2, y, each, 20).build();
        // Enabled when anything anywhere is edited, not only this entry.
        revert.active = id != null && GenesisPalette.editedCount() > 0;
        revert.setTooltip(Tooltip.create(Component.translatable(KEY + "revert.tip")));
        addRenderableWidget(revert);

        Button revertAll = Button.builder(Component.translatable(KEY + "revert_all"), ignored -> {
            GenesisPalette.revertAll();
            status = Component.translatable(KEY + "reverted").withStyle(ChatFormatting.GRAY);
            statusTicks = 160;
            outdated = true;
        }).bounds(left + (each + 2) * 2, y, each, 20).build();
        revertAll.active = GenesisPalette.editedCount() > 0;
        revertAll.setTooltip(Tooltip.create(Component.translatable(KEY + "revert_all.tip")));
        addRenderableWidget(revertAll);

        // Writes the edited files to a folder in the game directory.
        Button write = Button.builder(Component.translatable(KEY + "export"), ignored -> export())
                .bounds(left + (each + 2) * 3, y, each, 20).build();
        write.active = GenesisPalette.editedCount() > 0;
        write.setTooltip(Tooltip.create(Component.translatable(KEY + "export.tip", GenesisPalette.EXPORT_DIR)));
        addRenderableWidget(write);

        // Copy this tab to other entries. Only enabled while something is selected.
        Button bulk = Button.builder(Component.translatable(KEY + "bulk"), ignored -> {
            if (minecraft != null && id != null) {
                // The bulk screen starts from the current tab, kind and day/night half.
                minecraft.setScreen(new PaletteBulkScreen(this, id, tab, selectedIsBiome, night));
            }
        }).bounds(left + (each + 2) * 4, y, each, 20).build();
        bulk.active = id != null;
        bulk.setTooltip(Tooltip.create(Component.translatable(KEY + "bulk.tip")));
        addRenderableWidget(bulk);

        // With unsaved edits the first close request arms, and Done turns into
        // a red Discard; the second leaves anyway.
        Component done = confirmingClose
                ? Component.translatable(KEY + "discard").withStyle(ChatFormatting.RED)
                : Component.translatable("gui.done");
        Button close = Button.builder(done, ignored -> tryClose())
                .bounds(left + (each + 2) * 5, y, each, 20).build();
        if (unsaved > 0) close.setTooltip(Tooltip.create(
                Component.translatable(KEY + "discard.tip", unsaved)));
        addRenderableWidget(close);
    }

    private void save() {
        try {
            int written = GenesisPalette.save();
            status = Component.translatable(KEY + "saved", written).withStyle(ChatFormatting.GREEN);
        } catch (IOException e) {
            GenesisHorizon.LOGGER.error("Could not save the palette", e);
            status = Component.translatable(KEY + "save_failed").withStyle(ChatFormatting.RED);
        }
        // A save, even a failed one, disarms a pending close, so the next close request asks again
        // if edits remain.
        confirmingClose = false;
        statusTicks = 160;
        outdated = true;
    }

    private void export() {
        Path root = FMLPaths.GAMEDIR.get().resolve(GenesisPalette.EXPORT_DIR);
        try {
            int written = GenesisPalette.export(root);
            status = Component.translatable(KEY + "exported", written,
                    root.toAbsolutePath().toString()).withStyle(ChatFormatting.GREEN);
        } catch (IOException e) {
            GenesisHorizon.LOGGER.error("Could not export the palette to {}", root, e);
            status = Component.translatable(KEY + "export_failed").withStyle(ChatFormatting.RED);
        }
        statusTicks = 160;
        outdated = true;
    }

    // ------------------------------------------------------------- Glue

    /**
     * The profile the editor is showing: the selected name under the day /
     * night choice, or any profile of that name if the wanted half is missing.
     * Null when nothing is selected or nothing matches.
     */
    private @Nullable Identifier currentId() {
        if (selected == null) return null;
        // This prefers the profile of the wanted half. Otherwise it keeps the first match of the
        // other half, so a profile with only one half still opens.
        Identifier fallback = null;
        for (Identifier id : GenesisPalette.ids()) {
            if (GenesisPalette.isBiome(id) != selectedIsBiome
                    || !GenesisPalette.shortName(id).equals(selected)) continue;
            boolean isNight = id.getPath().endsWith("_night");
            if (isNight == night) return id;
            fallback = fallback == null ? id : fallback;
        }
        return fallback;
    }

    /** The profiles reverted together with this one. Empty when there is no profile. */
    private List<Identifier> siblingsOf(@Nullable Identifier id) {
        return id == null ? List.of() : GenesisPalette.siblings(id);
    }

    /** Whether any profile with this row's name and kind has been edited. */
    private boolean isEdited(Row row) {
        for (Identifier id : GenesisPalette.ids()) {
            if (GenesisPalette.isBiome(id) != row.biome()
                    || !GenesisPalette.shortName(id).equals(row.name())) continue;
            PaletteEntry entry = GenesisPalette.entry(id);
            if (entry != null && entry.isEdited()) return true;
        }
        return false;
    }

    /** The wheel over the list scrolls it one row at a time. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!hidden && mouseX >= left && mouseX < left + LIST_WIDTH
                && mouseY >= top + TABS_Y && mouseY < bodyBottom) {
            int was = scroll;
            // One row per wheel notch whatever the delta's size; a positive delta scrolls toward
            // the top. Calling rebuild directly is fine here because no widget callback is
            // running.
            scroll = Mth.clamp(scroll - (int) Math.signum(deltaY), 0, Math.max(0, rows().size() - listRows));
            if (scroll != was) rebuild();
            // The event is consumed over the list even at either end, so it does not pass to the
            // widgets.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Read before the Esc check: Esc closes even while the filter has focus.
        boolean typing = search != null && search.isFocused();
        if (event.isEscape()) {
            tryClose();
            return true;
        }
        // H toggles the whole panel — but not while the filter has focus, which
        // must be free to type "h".
        if (!typing && event.key() == GLFW.GLFW_KEY_H) {
            hidden = !hidden;
            outdated = true;
            return true;
        }
        return super.keyPressed(event);
    }

    /** Esc is handled in {@link #keyPressed}, which routes it through {@link #tryClose}. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    private void tryClose() {
        if (GenesisPalette.unsavedCount() > 0 && !confirmingClose) {
            confirmingClose = true;
            status = Component.translatable(KEY + "discard.ask",
                    GenesisPalette.unsavedCount()).withStyle(ChatFormatting.RED);
            statusTicks = 160;
            outdated = true;
            return;
        }
        // This leaves without saving. onClose drops the model together with any unsaved edits.
        onClose();
    }

    /** Transparent: the world stays visible behind the panel. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The controls' own card and its border; only while the panel is shown.
        if (!hidden) {
            // The card reaches 4 px beyond the panel's sides and 3 px above and below it.
            graphics.fill(left - 4, top - 3, left + PANEL_WIDTH + 4, panelBottom + 3, PANEL_COLOUR);
            graphics.outline(left - 4, top - 3, PANEL_WIDTH + 8, panelBottom - top + 6, BORDER_COLOUR);
        }
        PalettePreviewBar.draw(graphics, font, width, height);
        // Widgets draw over the card and the preview bar. The labels and swatches are drawn after
        // this so the swatch sits on top of the picker button.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        if (hidden) {
            return;
        }
        graphics.centeredText(font, title, left + PANEL_WIDTH / 2, top + 2, 0xFFFFFFFF);

        Identifier id = currentId();
        if (id != null) {
            // This prints the full profile id beside the Day and Night buttons, so it is clear
            // which half is being edited.
            graphics.text(font, Component.literal(id.toString()).withStyle(ChatFormatting.DARK_GRAY),
                    left + LIST_WIDTH + GAP, top + HALVES_Y + 5, 0xFFFFFFFF);
        }
        drawScrollbar(graphics);
        drawFieldLabels(graphics, id);
        drawStatus(graphics);
    }

    /**
     * The list's scrollbar, shown only when there are more rows than fit.
     */
    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        if (rowCount <= listRows) return;
        int x = left + LIST_WIDTH - 3;
        int trackTop = top + TABS_Y;
        int track = listRows * LIST_ROW;
        graphics.fill(x, trackTop, x + 3, trackTop + track, TRACK_COLOUR);

        // The thumb is proportional and at least 8 px. With 8 rows shown the track is 104 px, and
        // with 26 rows the thumb is 104 * 8 / 26 = 32 px, moving over 72 px as scroll runs 0..18.
        int thumb = Math.max(8, track * listRows / rowCount);
        int offset = (track - thumb) * scroll / Math.max(1, rowCount - listRows);
        graphics.fill(x, trackTop + offset, x + 3, trackTop + offset + thumb, THUMB_COLOUR);
    }

    private void drawFieldLabels(GuiGraphicsExtractor graphics, @Nullable Identifier id) {
        PaletteEntry entry = id == null ? null : GenesisPalette.entry(id);
        if (entry == null) return;
        int x = left + LIST_WIDTH + GAP;
        int y = top + BODY_Y;
        for (PaletteField field : shown) {
            boolean present = entry.has(field);
            // Absent reads dim; present-but-edited reads green; the rest quiet.
            int colour = !present ? ABSENT_COLOUR
                    : entry.isEdited(field) ? EDITED_COLOUR : LABEL_COLOUR;
            graphics.text(font, Component.translatable(field.translationKey()), x, y + 5, colour);
            // A small opaque swatch of the colour, over the picker button's left edge.
            if (present && field.isColour()) {
                int packed = entry.colour(field, 0);
                int swatchX = x + LABEL_WIDTH + 3;
                // The alpha is forced to opaque, so a faint strength still shows its hue.
                graphics.fill(swatchX, y + 4, swatchX + SWATCH, y + 4 + SWATCH, 0xFF000000 | packed);
                graphics.outline(swatchX, y + 4, SWATCH, SWATCH, 0xFF000000);
            }
            y += fieldRow;
        }
    }

    private void drawStatus(GuiGraphicsExtractor graphics) {
        int unsaved = GenesisPalette.unsavedCount();
        int edited = GenesisPalette.editedCount();
        Component line;
        int colour;
        // A fresh message outranks the counts. Once it expires the counts show, and only when
        // nothing is edited does the last message come back.
        if (statusTicks > 0) {
            line = status; // The latest message, while it lasts.
            colour = LABEL_COLOUR;
        } else if (unsaved > 0) {
            line = Component.translatable(KEY + "unsaved", unsaved);
            colour = UNSAVED_COLOUR;
        } else if (edited > 0) {
            line = Component.translatable(KEY + "edited", edited);
            colour = EDITED_COLOUR;
        } else {
            line = status;
            colour = LABEL_COLOUR;
        }
        // Anchored to the panel's bottom edge, above the footer buttons.
        graphics.text(font, line, left, panelBottom - 33, colour);
    }

    /** Drop the model with the screen. */
    @Override
    public void onClose() {
        // The model is closed before handing back to the parent. init reopens it only when it is
        // empty and a level exists.
        GenesisPalette.close();
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the palette is edited.
        return false;
    }

    // ----------------------------------------------------------- Helpers

    /** Biome and layer names are machine identifiers; show a player the words. */
    private static String readable(String name) {
        // Only the underscores change; the filter still matches the underscored short name.
        return name.replace('_', ' ');
    }

    private static String hexOf(int packed) {
        // Alpha is dropped and six upper-case hex digits remain, for example 0x80FF8800 becomes
        // #FF8800.
        return String.format(Locale.ROOT, "#%06X", packed & 0xFFFFFF);
    }
}
