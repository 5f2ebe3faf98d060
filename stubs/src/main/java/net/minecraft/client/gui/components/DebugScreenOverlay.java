package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's DebugScreenOverlay: the F3 screen. Keeps the registered entries and
 * the choice for them (DEFAULT is the only profile); lines() gathers what the shown entries display.
 */
public class DebugScreenOverlay {
    private final Map<Identifier, DebugScreenEntry> entries = new LinkedHashMap<>();
    private final Map<Identifier, DebugScreenEntryStatus> chosen = new HashMap<>();
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }

    public void toggleOverlay() {
        shown = !shown;
    }

    public void register(Identifier id, DebugScreenEntry entry) {
        entries.put(id, entry);
    }

    public void includeInProfile(Identifier id, DebugScreenProfile profile, DebugScreenEntryStatus status) {
        chosen.put(id, status);
    }

    /** The lines of every entry on: ALWAYS_ON ones always, IN_OVERLAY ones while the screen is shown. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        entries.forEach((id, entry) -> {
            DebugScreenEntryStatus status = chosen.getOrDefault(id, DebugScreenEntryStatus.NEVER);
            if (status == DebugScreenEntryStatus.ALWAYS_ON || status == DebugScreenEntryStatus.IN_OVERLAY && shown) {
                entry.display(lines::add, Minecraft.getInstance().level, null, null);
            }
        });
        return lines;
    }
}
