/*
 * Builds the biome tab: a search box, two action buttons that act as a switch, a status line and a
 * biome list. Each edit stores the text in query and filters the browser. Build reapplies query to
 * both the box and the browser, so the filter survives screen.rebuild(). A chosen biome goes
 * through onChosen, which either hands it to sendBiome or opens the palette screen for its
 * profile. Draw outlines the box and prints either the pending note or the match count.
 */
package com.brarora.horizon.client.gui.tab;

import com.brarora.horizon.client.gui.DialTab;
import com.brarora.horizon.client.gui.GenesisDialScreen;
import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisPaletteScreen;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.brarora.horizon.client.gui.widget.BiomeBrowser;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.client.palette.GenesisPalette;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Searchable biome list. Choosing a biome either visits it or opens its
 * palette profile, depending on which action button is held.
 */
public final class BiomeTab extends DialTab {
    /**
     * Height of the search row; the box itself is 2 pixels shorter, and both action buttons reuse
     * this as their height.
     */
    private static final int SEARCH_HEIGHT = 18;

    /** What choosing a biome does. */
    private enum Action { VISIT, TUNE }

    /**
     * Room for the status line: one text line plus 2 pixels, after which the list begins.
     */
    private static int countHeight() {
        return GenesisFont.lineHeight() + 2;
    }

    private @Nullable EditBox search;
    private @Nullable BiomeBrowser browser;
    /**
     * Kept outside the box so a rebuild can restore the typed filter; starts empty.
     */
    private String query = "";
    private Action action = Action.VISIT;
    /**
     * Shown in place of the match count; set when a tuned biome has no profile and cleared on
     * every action switch.
     */
    private @Nullable Component note;
    private int countX;
    private int countY;

    public BiomeTab(GenesisDialScreen screen) {
        super(screen);
    }

    @Override
    public Component title() {
        return Component.translatable("gui.genesis_horizon.dial.tab.biome");
    }

    @Override
    public void build(int x, int y, int width, int height) {
        Minecraft minecraft = Minecraft.getInstance();

        // Inset 4 pixels on each side so the outline in draw, 4 pixels outside the box, spans x to
        // x+width and y to y+24, ending where the action row starts.
        search = new EditBox(
                GenesisFont.font(),
                x + 4,
                y + 4,
                width - 8,
                SEARCH_HEIGHT - 2,
                Component.translatable("gui.genesis_horizon.dial.search"));
        search.setHint(GenesisFont.translatable("gui.genesis_horizon.dial.search_hint"));
        search.setBordered(false);
        search.setMaxLength(64);
        search.setTextColor(0xFFECEFF4);
        search.addFormatter((text, offset) -> FormattedCharSequence.forward(text, GenesisFont.style(Style.EMPTY)));
        // Set before the responder is attached, so restoring the old filter triggers no onSearch
        // call.
        search.setValue(query);
        search.setResponder(this::onSearch);
        screen.add(search);

        // What happens when a biome is chosen; the held button shows the
        // current action.
        int switchY = y + SEARCH_HEIGHT + 6;
        // The second button takes width - switchWidth - 4, which absorbs an odd pixel: for width
        // 101 the buttons are 48 and 49 wide.
        int switchWidth = (width - 4) / 2;
        screen.add(new GenesisButton(
                x,
                switchY,
                switchWidth,
                SEARCH_HEIGHT,
                Component.translatable("gui.genesis_horizon.dial.biome_visit"),
                () -> setAction(Action.VISIT)).held(action == Action.VISIT));
        screen.add(new GenesisButton(
                x + switchWidth + 4,
                switchY,
                width - switchWidth - 4,
                SEARCH_HEIGHT,
                Component.translatable("gui.genesis_horizon.dial.biome_tune"),
                () -> setAction(Action.TUNE)).held(action == Action.TUNE));

        countX = x;
        countY = switchY + SEARCH_HEIGHT + 6;
        int listTop = countY + countHeight();

        // The list fills the tab down to y + height but is never shorter than 36 pixels, even if
        // that runs past the tab's bottom edge.
        browser = new BiomeBrowser(
                minecraft,
                width,
                Math.max(SEARCH_HEIGHT * 2, y + height - listTop),
                x,
                listTop,
                this::onChosen);
        browser.search(query);
        screen.add(browser);
    }

    /**
     * A press on the already held button does nothing; otherwise the tab drops any stale note and
     * rebuilds so both held states follow action.
     */
    private void setAction(Action wanted) {
        if (action == wanted) {
            return;
        }
        action = wanted;
        note = null;
        screen.rebuild();
    }

    /**
     * Updates query before filtering so that a later rebuild keeps the text; the browser is
     * skipped until build has created it.
     */
    private void onSearch(String typed) {
        query = typed;
        if (browser != null) {
            browser.search(typed);
        }
    }

    /**
     * In VISIT mode the biome goes straight to sendBiome. In TUNE mode nothing happens without a
     * loaded level; otherwise the palette is opened against the level's registries before the
     * profile is looked up.
     */
    private void onChosen(Identifier biome) {
        if (action == Action.VISIT) {
            GenesisDialScreen.sendBiome(biome);
            return;
        }

        // Tuning opens the palette screen for the biome's profile, if it has one.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        GenesisPalette.open(minecraft.level.registryAccess());

        Identifier profile = GenesisPalette.profileFor(biome);
        // With no profile the tab stays open and the status line shows this warning instead of the
        // count.
        if (profile == null) {
            note = Component.translatable("gui.genesis_horizon.dial.biome_no_profile");
            return;
        }
        minecraft.setScreen(new GenesisPaletteScreen(minecraft.screen, profile));
    }

    @Override
    public void draw(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.draw(graphics, mouseX, mouseY, partialTick);

        if (search != null) {
            GenesisTheme.outline(
                    graphics,
                    search.getX() - 4,
                    search.getY() - 4,
                    search.getWidth() + 8,
                    search.getHeight() + 8,
                    search.isFocused() ? 0xFFE0C070 : 0x40FFFFFF);
        }

        // A pending note takes the count's place; the count appears only once the browser exists.
        if (note != null) {
            graphics.text(GenesisFont.font(), GenesisFont.apply(note.copy()), countX, countY, 0xFFFFC24A);
        } else if (browser != null) {
            graphics.text(
                    GenesisFont.font(),
                    GenesisFont.translatable("gui.genesis_horizon.dial.biome_count", browser.matches(), browser.total()),
                    countX,
                    countY,
                    0xFF8C95A3);
        }
    }

    /** The current filter. */
    public String query() {
        // Before build this returns the stored query; afterwards it reads the live box and maps
        // null to an empty string.
        return search == null ? query : Objects.requireNonNullElse(search.getValue(), "");
    }
}
