package com.brarora.horizon.client.gui;

import com.brarora.horizon.client.palette.GenesisPalette;
import com.brarora.horizon.client.palette.PaletteEntry;
import com.brarora.horizon.client.palette.PaletteField;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Copies one entry's tunables onto a bunch of others.
 *
 * <p>It copies values, not a link: afterwards each entry is its own.
 *
 * <p>The source is the entry you have open. Targets are chosen with checkboxes out of a searchable,
 * scrollable list. Scope is the tab you are on by default, with everything one toggle away.
 */
public class PaletteBulkScreen extends Screen {

    /**
     * Translation keys are built by appending to this prefix, so it must keep its trailing dot.
     */
    private static final String KEY = "gui.genesis_horizon.palette.";
    /** Panel width. */
    private static final int PANEL_WIDTH = 300;
    private static final int ROW = 14;
    private static final int LABEL_COLOUR = 0xFFA0A0A0;
    private static final int PANEL_COLOUR = 0xB0080B10;
    private static final int BORDER_COLOUR = 0xFF000000;

    private final GenesisPaletteScreen parent;
    /** The entry being copied from. Fixed for the whole session. */
    private final Identifier source;
    private final PaletteField.Group tab;
    private final boolean biomes;
    private final boolean night;

    private final Set<String> chosen = new LinkedHashSet<>();
    private boolean wholeProfile;
    private String query = "";
    private int scroll;
    /** Rebuild deferred to the next tick: a widget's change callback must not discard the widget it
     * fired from while it is still being clicked. */
    private boolean outdated;
    private @Nullable Component result;

    private int left;
    private int top;
    private int listRows;

    public PaletteBulkScreen(
        final GenesisPaletteScreen parent,
        final Identifier source,
        final PaletteField.Group tab,
        final boolean biomes,
        final boolean night
    ) {
        super(Component.translatable(KEY + "bulk.title"));
        this.parent = parent;
        this.source = source;
        this.tab = tab;
        this.biomes = biomes;
        this.night = night;
    }

    @Override
    protected void init() {
        this.left = 4;
        this.top = 4;
        // Rows that fit between header and footer, never fewer than 5: a 480-high screen gives
        // (480 - 4 - 82 - 56) / 14 = 24 rows. At the minimum the panel can run past the bottom of
        // a short screen.
        this.listRows = Math.max(5, (this.height - this.top - HEADER - FOOTER) / ROW);

        this.rebuild();
    }

    /** Everything below the title is laid out from this one number. */
    private int preferredHeight() {
        return HEADER + this.listRows * ROW + FOOTER;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.outdated) {
            this.outdated = false;
            this.rebuild();
        }
    }

    private void rebuild() {
        // Read before the widgets go: the new search box takes the focus the old one had.
        final boolean typing = this.getFocused() instanceof EditBox;
        this.clearWidgets();

        int y = this.top + 30;

        // Search first. The list below can be long and narrowing it is the only way through.
        final EditBox search = new EditBox(
            this.font, this.left, y, 196, 18,
            Component.translatable(KEY + "search")
        );
        search.setHint(Component.translatable(KEY + "search").withStyle(ChatFormatting.DARK_GRAY));
        search.setValue(this.query);
        // Only flags a rebuild: rebuilding here would clear this box while it is still taking
        // keystrokes. The scroll resets because the old offset may point past the end of the
        // shorter list.
        search.setResponder(value -> {
            this.query = value;
            this.scroll = 0;
            this.outdated = true;
        });
        this.addRenderableWidget(search);
        if (typing) {
            this.setFocused(search);
        }

        this.addRenderableWidget(Button.builder(
            Component.translatable(KEY + "bulk.all_shown"),
            ignored -> {
                // Adds only the names the current filter shows; names chosen earlier under another
                // filter stay chosen and still count towards Apply.
                this.chosen.addAll(this.names());
                this.outdated = true;
            }
        ).bounds(this.left + PANEL_WIDTH - 100, y, 60, 18).build());

        this.addRenderableWidget(Button.builder(
            Component.translatable(KEY + "bulk.none"),
            ignored -> {
                this.chosen.clear();
                this.outdated = true;
            }
        ).bounds(this.left + PANEL_WIDTH - 38, y, 38, 18).build());

        y += 24;

        // Scope: this tab, or everything. Default is the tab on screen.
        final Component tabLabel = Component.translatable(KEY + "group." + this.tab.name().toLowerCase(Locale.ROOT));
        this.addRenderableWidget(this.scope(this.left, y, 148,
            Component.translatable(KEY + "bulk.this_tab", tabLabel), !this.wholeProfile,
            () -> this.wholeProfile = false));
        this.addRenderableWidget(this.scope(this.left + 150 + 2, y, 148,
            Component.translatable(KEY + "bulk.everything"), this.wholeProfile,
            () -> this.wholeProfile = true));

        // The list, one checkbox row per name; the choice survives a re-filter.
        final List<String> names = this.names();
        // Re-clamped on every rebuild because a filter or a scope change can shrink the list: with
        // 40 names and 24 rows, scroll runs from 0 to 16.
        this.scroll = Mth.clamp(this.scroll, 0, Math.max(0, names.size() - this.listRows));

        int rowY = this.top + HEADER;
        for (int i = this.scroll; i < Math.min(names.size(), this.scroll + this.listRows); i++) {
            final String name = names.get(i);
            final boolean on = this.chosen.contains(name);

            final Component label = Component.literal((on ? "\u2611 " : "\u2610 ") + name.replace('_', ' '));
            this.addRenderableWidget(Button.builder(
                on ? label.copy().withStyle(ChatFormatting.GREEN) : label,
                ignored -> {
                    // Toggles the name: remove returns false when it was not chosen, so it is
                    // added instead.
                    if (!this.chosen.remove(name)) {
                        this.chosen.add(name);
                    }
                    this.outdated = true;
                }
            ).bounds(this.left, rowY, PANEL_WIDTH, ROW - 1).build());

            rowY += ROW;
        }

        // Footer: the action and the way out.
        final int footerY = this.top + this.preferredHeight() - 24;

        final Button apply = Button.builder(
            Component.translatable(KEY + "bulk.apply", this.chosen.size()),
            ignored -> this.copy()
        ).bounds(this.left, footerY, 148, 20).build();
        // Nothing to copy onto, so Apply stays off until at least one target is chosen.
        apply.active = !this.chosen.isEmpty();
        apply.setTooltip(Tooltip.create(Component.translatable(KEY + "bulk.apply.tip")));
        this.addRenderableWidget(apply);

        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), ignored -> this.onClose())
            .bounds(this.left + 150 + 2, footerY, 148, 20).build());
    }

    private Button scope(
        final int x,
        final int y,
        final int width,
        final Component label,
        final boolean on,
        final Runnable action
    ) {
        final Button button = Button.builder(
            on ? label.copy().withStyle(ChatFormatting.YELLOW) : label,
            ignored -> {
                action.run();
                this.outdated = true;
            }
        ).bounds(x, y, width, 18).build();
        // The one that is down cannot be pushed.
        button.active = !on;
        return button;
    }

    /** Copies the open entry onto every chosen target. */
    private void copy() {
        final PaletteEntry from = GenesisPalette.entry(this.source);
        if (from == null) {
            return;
        }

        // Scope decides which fields are copied, not which entries: the tab's group alone, or
        // every editable field.
        final List<PaletteField> fields = PaletteField.EDITABLE.stream()
            .filter(field -> this.wholeProfile || field.group() == this.tab)
            .toList();

        int touched = 0;

        for (final String name : this.chosen) {
            final Identifier target = this.idOf(name);
            final PaletteEntry to = target == null ? null : GenesisPalette.entry(target);

            // Skips names that no longer resolve to an entry, and the source itself, which would
            // otherwise be copied onto itself and counted.
            if (to == null || target.equals(this.source)) {
                continue;
            }

            for (final PaletteField field : fields) {
                to.copyFrom(from, field);
            }
            // Applied per target after all its fields are copied, so each entry is applied once
            // rather than once per field.
            GenesisPalette.apply(target);
            touched++;
        }

        // Reports entries actually changed, which can be fewer than the chosen count after the
        // skips above.
        this.result = Component.translatable(KEY + "bulk.done", touched, fields.size())
            .withStyle(ChatFormatting.GREEN);
        this.outdated = true;
    }

    /** Same kind, same name, preferring the same half of the day as the source. Falls back to the
     * first match of the other half when there is none. */
    private @Nullable Identifier idOf(final String name) {
        Identifier fallback = null;

        for (final Identifier id : GenesisPalette.ids()) {
            if (GenesisPalette.isBiome(id) != this.biomes || !GenesisPalette.shortName(id).equals(name)) {
                continue;
            }
            if (id.getPath().endsWith("_night") == this.night) {
                return id;
            }
            // Keeps the first other-half match and keeps looking, since a same-half match later in
            // the list still wins.
            fallback = fallback == null ? id : fallback;
        }

        return fallback;
    }

    private List<String> names() {
        // Day and night ids can share a short name; the set collapses them to one row and keeps
        // first-seen order.
        final Set<String> found = new LinkedHashSet<>();
        // The needle is lower-cased but names are matched as they are, so the filter only finds
        // lower-case text in a name.
        final String needle = this.query.trim().toLowerCase(Locale.ROOT);

        for (final Identifier id : GenesisPalette.ids()) {
            if (GenesisPalette.isBiome(id) != this.biomes) {
                continue;
            }

            final String name = GenesisPalette.shortName(id);
            if (needle.isEmpty() || name.contains(needle)) {
                found.add(name);
            }
        }

        return new ArrayList<>(found);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX, final double deltaY) {
        final int was = this.scroll;
        // Moves one row per notch whatever the wheel delta, within the same bounds as rebuild.
        // Rebuilding straight away is fine here because no widget callback is running.
        this.scroll = Mth.clamp(this.scroll - (int) Math.signum(deltaY), 0, Math.max(0, this.names().size() - this.listRows));
        if (this.scroll != was) {
            this.rebuild();
            return true;
        }
        // Scrolling at either end passes the event on instead of claiming it.
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Nothing: the world is live around this screen and it stays that way.
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        final int height = this.preferredHeight();
        graphics.fill(this.left - 4, this.top - 3, this.left + PANEL_WIDTH + 4, this.top + height + 3, PANEL_COLOUR);
        graphics.outline(this.left - 4, this.top - 3, PANEL_WIDTH + 8, height + 6, BORDER_COLOUR);

        // One backing for the whole panel, drawn before the widgets.
        final int bottom = this.top + height;
        graphics.fill(this.left - 6, this.top - 4, this.left + PANEL_WIDTH + 6, bottom + 4,
            0x80000000);
        graphics.outline(this.left - 6, this.top - 4, PANEL_WIDTH + 12, bottom - this.top + 8,
            0xFF101010);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title and source line sit inside the 82-pixel header, above the search row at top + 30.
        graphics.centeredText(this.font, this.title, this.left + PANEL_WIDTH / 2, this.top + 4, 0xFFFFFFFF);

        graphics.centeredText(
            this.font,
            Component.translatable(KEY + "bulk.from",
                GenesisPalette.shortName(this.source).replace('_', ' '),
                Component.translatable(KEY + (this.night ? "night" : "day"))).withStyle(ChatFormatting.GRAY),
            this.left + PANEL_WIDTH / 2, this.top + 16, 0xFFFFFFFF
        );

        if (this.result != null) {
            // Drawn 38 pixels above the panel bottom, between the last list row and the footer
            // buttons.
            graphics.text(this.font, this.result, this.left, this.top + height - 38, LABEL_COLOUR);
        }
    }

    @Override
    public void onClose() {
        // The parent is reopened rather than the screen just closing, so the palette editor comes
        // back.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running underneath, matching the empty background above.
        return false;
    }

    /** Everything above the list. Fixed: the list is the only part that is allowed to vary. */
    private static final int HEADER = 82;

    /** Everything below the list. */
    private static final int FOOTER = 56;
}
