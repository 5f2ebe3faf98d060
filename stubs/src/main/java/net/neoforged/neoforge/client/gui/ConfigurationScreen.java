package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

/**
 * Stand-in for NeoForge's ConfigurationScreen: lists every setting of the mod's registered configs
 * (section headings and {@code key = value} lines, as their files hold them), scrolled by the wheel,
 * with Done going back to the parent.
 */
public class ConfigurationScreen extends Screen {
    /**
     * This stub only shows the settings as read-only text; NeoForge's screen gives each value a
     * widget to edit and save it.
     */
    private static final int TOP = 24;
    private static final int LINE = 10;
    private final ModContainer mod;
    private final Screen parent;
    private final List<String> lines = new ArrayList<>();
    private int scroll;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.uitext.title", mod.getModInfo().getDisplayName()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        lines.clear();
        for (ModConfig config : mod.getConfigs()) {
            lines.add("# " + config.getFileName());
            config.getSpec().toToml().lines().map(String::strip)
                    .filter(line -> !line.isEmpty() && !line.startsWith("#")).forEach(lines::add);
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    private int rows() {
        return Math.max(1, (height - TOP - 32) / LINE);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Mth.clamp(scroll - (int) Math.round(scrollY), 0, Math.max(0, lines.size() - rows()));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = TOP;
        for (int i = scroll; i < Math.min(lines.size(), scroll + rows()); i++) {
            String line = lines.get(i);
            graphics.text(font, line, 16, y, line.startsWith("[") || line.startsWith("#") ? 0xFFE0C070 : 0xFFE0E0E0);
            y += LINE;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
