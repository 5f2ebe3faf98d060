package com.brarora.horizon.client.gui.widget;

import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * A vanilla {@link ObjectSelectionList} that lists every biome the client's connection has
 * registered, so modded and datapack biomes show up without a list of our own.
 *
 * <p>The entry list is fetched once, when the browser is built, and only re-filtered thereafter.
 * Candidates sort alphabetically by their translated name so the list reads as an index.
 */
public class BiomeBrowser extends ObjectSelectionList<BiomeBrowser.Row> {

    /** Gap between the two lines inside a row and between the row and its neighbours. */
    private static final int ROW_PADDING = 3;

    /**
     * Called on every click of a row, including a click on the row that is already selected.
     */
    private final Consumer<Identifier> onChosen;

    /**
     * A registered biome, with name and id resolved once and the haystack the filter matches
     * against pre-lowercased.
     */
    private record Candidate(Identifier id, Component name, String haystack) {}

    /**
     * The full, sorted set of biomes; filtering only rebuilds rows from it and never reads the
     * registry again.
     */
    private final List<Candidate> candidates = new ArrayList<>(256);

    public BiomeBrowser(Minecraft minecraft, int width, int height, int x, int y, Consumer<Identifier> onChosen) {
        // The superclass takes no x, so the position is applied by the next call.
        super(minecraft, width, height, y, rowHeight());
        this.onChosen = onChosen;
        updateSizeAndPosition(width, height, x, y);
        // This must run before the search below, or the first filter would find no candidates.
        collect();
        // An empty query shows every candidate.
        search("");
    }

    /** Fixed height per row so scrolling lands on whole entries. */
    public static int rowHeight() {
        // Two text lines with padding above and below, e.g. a line height of 9 gives 9 * 2 + 3 * 2
        // = 24.
        return GenesisFont.lineHeight() * 2 + ROW_PADDING * 2;
    }

    /** Read the registry once. Without a level there is nothing to read, and the list stays empty. */
    private void collect() {
        this.candidates.clear();
        if (this.minecraft.level == null) {
            return;
        }
        // Throws if the level's registry access has no biome registry.
        this.minecraft.level.registryAccess().lookupOrThrow(Registries.BIOME).listElements().forEach(entry -> {
            Identifier id = entry.key().identifier();
            Component name = Component.translatable(Util.makeDescriptionId("biome", id));
            // Name and id joined by a space, e.g. "plains minecraft:plains", so one query can
            // match either.
            this.candidates.add(new Candidate(id, name, (name.getString() + " " + id).toLowerCase(Locale.ROOT)));
        });
        // Translated names, because that is what is on screen.
        this.candidates.sort((left, right) -> left.name().getString().compareToIgnoreCase(right.name().getString()));
    }

    /**
     * Repopulate against a query. Matches translated name and id, case-insensitively, so the list
     * narrows the way a user expects either way they spell a biome.
     */
    public void search(String query) {
        // Trimmed so a whitespace-only query counts as empty and shows everything; lowercased the
        // same way as the haystack.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        this.replaceEntries(this.candidates.stream()
                .filter(candidate -> needle.isEmpty() || candidate.haystack().contains(needle))
                .map(Row::new)
                .toList());
        // A shorter list should start at its top, or the first matches hide above the viewport.
        this.setScrollAmount(0.0D);
    }

    /** How many rows survive the current filter. */
    public int matches() {
        // Counts the rows currently shown, not all candidates.
        return this.children().size();
    }

    /** How many biomes exist at all, filtered out or not. */
    public int total() {
        return this.candidates.size();
    }

    @Override
    public int getRowWidth() {
        // Leave room for the scrollbar against the right edge.
        return this.getWidth() - 10;
    }

    @Override
    protected int scrollBarX() {
        // Sits inside the 10 pixels that the row width leaves free.
        return this.getRight() - 6;
    }

    @Override
    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), 0xD8101419);
        GenesisTheme.outline(graphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0x40FFFFFF);
    }

    @Override
    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
        // Rows carry their own padding; no separator lines are drawn.
    }

    @Override
    protected void extractSelection(GuiGraphicsExtractor graphics, Row entry, int outlineColor) {
        // A translucent wash over the row, plus an opaque 2-pixel strip on its left edge.
        graphics.fill(entry.getX(), entry.getY(), entry.getX() + entry.getWidth(), entry.getY() + entry.getHeight(), 0x33E0C070);
        graphics.fill(entry.getX(), entry.getY(), entry.getX() + 2, entry.getY() + entry.getHeight(), 0xFFE0C070);
    }

    public class Row extends ObjectSelectionList.Entry<Row> {
        private final Candidate candidate;

        Row(Candidate candidate) {
            this.candidate = candidate;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Text starts 6 pixels in, clear of the 2-pixel selection strip.
            int x = this.getX() + 6;
            int y = this.getY() + ROW_PADDING;
            if (hovered) {
                graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x22FFFFFF);
            }
            graphics.text(GenesisFont.font(), GenesisFont.apply(this.candidate.name().copy()), x, y,
                    hovered ? 0xFFE0C070 : 0xFFECEFF4);
            graphics.text(GenesisFont.font(), GenesisFont.literal(this.candidate.id().toString()), x, y + GenesisFont.lineHeight(), 0xFF8C95A3);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Any click selects the row and reports its id; returning true consumes the click.
            BiomeBrowser.this.setSelected(this);
            BiomeBrowser.this.onChosen.accept(this.candidate.id());
            return true;
        }

        @Override
        public Component getNarration() {
            return this.candidate.name();
        }

        public Identifier id() {
            return this.candidate.id();
        }
    }
}
