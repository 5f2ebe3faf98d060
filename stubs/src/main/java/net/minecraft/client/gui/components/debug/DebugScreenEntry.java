package net.minecraft.client.gui.components.debug;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's DebugScreenEntry: one source of lines on the debug (F3) screen. */
public interface DebugScreenEntry {
    void display(DebugScreenDisplayer displayer, @Nullable Level serverOrClientLevel, @Nullable LevelChunk clientChunk,
            @Nullable LevelChunk serverChunk);
}
