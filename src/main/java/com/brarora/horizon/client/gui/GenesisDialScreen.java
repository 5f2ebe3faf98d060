/*
 * Lays out a centred panel and lets the active tab fill its content area. init sizes the panel
 * from the screen, creates the tabs on first use and adds one button per tab, marking the active
 * one as held. It then clears that tab's labels and asks it to build. Choosing another tab, or a
 * tab calling rebuild, runs rebuildWidgets, which runs init again. The tab objects survive because
 * the list is filled only once. Each tick is forwarded to the active tab. Drawing layers the panel
 * and header, the widgets, the tab's labels and the footer hint.
 */
package com.brarora.horizon.client.gui;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.client.gui.tab.BiomeTab;
import com.brarora.horizon.client.gui.tab.HorizonTab;
import com.brarora.horizon.client.gui.tab.TimeTab;
import com.brarora.horizon.client.gui.tab.WeatherTab;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.brarora.horizon.item.GenesisDialItem;
import com.brarora.horizon.network.DialActionPayload;
import com.brarora.horizon.network.DialBiomePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The Genesis Dial: a panel with a date and season readout, a row of tabs (time,
 * weather, biome, horizon) and the active tab's controls.
 */
public final class GenesisDialScreen extends Screen {

    public static final String KEY = "gui.genesis_horizon.dial.";

    /**
     * Space kept between the panel and the screen edge on every side.
     */
    private static final int MARGIN = 16;
    private static final int MAX_WIDTH = 460;
    private static final int HEADER = 32;
    private static final int TAB_HEIGHT = 18;
    private static final int PADDING = 12;
    private static final int FOOTER = 14;

    /**
     * Filled once; list order sets button order and the meaning of active.
     */
    private final List<DialTab> tabs = new ArrayList<>(4);
    /**
     * Index into tabs; 0 selects the first tab, the time tab.
     */
    private int active;

    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public GenesisDialScreen() {
        super(GenesisFont.translatable(KEY + "title"));
    }

    @Override
    protected void init() {
        // The width is capped at 460 and the height fills the screen minus margins; a 400-wide
        // screen gives a 368-wide panel with left = 16.
        panelWidth = Math.min(MAX_WIDTH, width - MARGIN * 2);
        panelHeight = height - MARGIN * 2;
        left = (width - panelWidth) / 2;
        top = MARGIN;

        // Guarded so rebuilds keep the same tab instances instead of making new ones.
        if (tabs.isEmpty()) {
            tabs.add(new TimeTab(this));
            tabs.add(new WeatherTab(this));
            tabs.add(new BiomeTab(this));
            tabs.add(new HorizonTab(this));
        }

        // Shares the inner width among the tab buttons, with 4-pixel gaps; at 460 wide this gives
        // (460 - 24 - 12) / 4 = 106.
        int tabWidth = (panelWidth - PADDING * 2 - (tabs.size() - 1) * 4) / tabs.size();
        int tabsTop = top + HEADER;
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            add(new GenesisButton(left + PADDING + i * (tabWidth + 4), tabsTop, tabWidth, TAB_HEIGHT,
                    tabs.get(i).title(), () -> select(index)).held(i == active));
        }

        int contentTop = tabsTop + TAB_HEIGHT + PADDING;
        // The content runs from below the tab row down to the footer: panelHeight - 88.
        int contentHeight = panelHeight - HEADER - TAB_HEIGHT - PADDING * 2 - FOOTER;
        var tab = tabs.get(active);
        // heading and note append to the tab's label list, so without this each rebuild would draw
        // the old text again.
        tab.clearLabels(); // built fresh
        tab.build(left + PADDING, contentTop, panelWidth - PADDING * 2, contentHeight);
    }

    private void select(int index) {
        // Clicking the current tab does nothing rather than rebuilding the layout.
        if (index == active) {
            return;
        }
        active = index;
        rebuildWidgets();
    }

    /** Lets tabs add their widgets to this screen. */
    public <T extends GuiEventListener & Renderable & NarratableEntry> T add(T widget) {
        // Public so tabs, which only hold this screen, can register their widgets.
        return addRenderableWidget(widget);
    }

    public void rebuild() {
        rebuildWidgets();
    }

    @Override
    public void tick() {
        super.tick();
        // Only the visible tab gets the tick.
        tabs.get(active).follow();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The world keeps rendering behind the panel.
        extractTransparentBackground(graphics);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        GenesisTheme.panel(graphics, left, top, panelWidth, panelHeight);

        graphics.text(GenesisFont.font(), title, left + PADDING, top + 8, 0xFFE0C070);
        Component readout = readout();
        // Measured so the readout ends flush with the right padding.
        graphics.text(GenesisFont.font(), readout,
                left + panelWidth - PADDING - GenesisFont.font().width(readout), top + 8, 0xFFECEFF4);
        // A one-pixel divider just above the tab row.
        graphics.fill(left + PADDING, top + HEADER - 6, left + panelWidth - PADDING, top + HEADER - 5,
                0x40FFFFFF);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Labels are drawn after the widgets, so they sit on top of them.
        tabs.get(active).draw(graphics, mouseX, mouseY, partialTick);

        Component hint = GenesisFont.translatable(KEY + "hint");
        // The hint sits inside the FOOTER band at the panel's bottom.
        graphics.text(GenesisFont.font(), hint, left + PADDING, top + panelHeight - FOOTER + 2, 0xFF8C95A3);
    }

    private Component readout() {
        // With no client or level, null is passed, and a null time or season shows the unavailable
        // text instead.
        GenesisTime time = ClientGenesisTime.getDisplayTime(minecraft == null ? null : minecraft.level);
        Season season = ClientGenesisTime.getSeason();
        if (time == null || season == null) {
            return GenesisFont.translatable(KEY + "unavailable");
        }
        return GenesisFont.translatable(KEY + "readout",
                time.year(), time.month(), time.day(),
                time.dateTime().formatClock(),
                Component.translatable(season.getTranslationKey()));
    }

    /** Sends a Dial action with its value to the server. */
    public static void send(DialActionPayload.Action action, int value) {
        // Static so tabs can send without a screen reference; the server acts on the action and
        // value.
        ClientPacketDistributor.sendToServer(new DialActionPayload(action, value));
    }

    /** Sends the chosen biome to the server. */
    public static void sendBiome(Identifier biome) {
        ClientPacketDistributor.sendToServer(new DialBiomePayload(biome));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Makes the Dial item open this screen. */
    public static void register() {
        // The item calls back into this opener, so it needs no client classes of its own.
        GenesisDialItem.setScreenOpener(() -> Minecraft.getInstance().setScreen(new GenesisDialScreen()));
        GenesisHorizon.LOGGER.debug("Genesis Dial screen registered");
    }
}
