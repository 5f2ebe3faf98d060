package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, but records every text, fill and
 * blit in draw order (positions through the pose, clipped by the scissor) so a frame can be read.
 */
public class GuiGraphicsExtractor {
    /** One recorded draw: {@code text} is the string of a text, the texture of a blit, null for a fill. */
    public record Draw(String kind, @Nullable String text, int x, int y, int x2, int y2, int colour) {
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Draw> draws = new ArrayList<>();
    private @Nullable Component tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<Draw> draws() {
        return draws;
    }

    /** The strings drawn, in draw order. */
    public List<String> texts() {
        return draws.stream().filter(d -> d.kind().equals("text")).map(Draw::text).toList();
    }

    /**
     * A draw that only partly overlaps the scissor is kept whole with its full bounds, where the
     * game cuts it to the rectangle.
     */
    private void record(String kind, @Nullable String text, int x0, int y0, int x1, int y1, int colour) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int ax = Math.round(Math.min(a.x, b.x)), ay = Math.round(Math.min(a.y, b.y));
        int bx = Math.round(Math.max(a.x, b.x)), by = Math.round(Math.max(a.y, b.y));
        int[] clip = scissors.peek();
        if (clip != null && (bx <= clip[0] || ax >= clip[2] || by <= clip[1] || ay >= clip[3])) {
            return;
        }
        draws.add(new Draw(kind, text, ax, ay, bx, by, colour));
    }

    public void fill(int x0, int y0, int x1, int y1, int colour) {
        if (x0 != x1 && y0 != y1) {
            record("fill", null, x0, y0, x1, y1, colour);
        }
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        if (x0 != x1 && y0 != y1) {
            // Only the top colour is kept; the game blends from top to bottom.
            record("gradient", null, x0, y0, x1, y1, top);
        }
    }

    public void horizontalLine(int x0, int x1, int y, int colour) {
        fill(Math.min(x0, x1), y, Math.max(x0, x1) + 1, y + 1, colour);
    }

    public void outline(int x, int y, int width, int height, int colour) {
        fill(x, y, x + width, y + 1, colour);
        fill(x, y + height - 1, x + width, y + height, colour);
        fill(x, y + 1, x + 1, y + height - 1, colour);
        fill(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    public void text(Font font, String text, int x, int y, int colour, boolean shadow) {
        if (!text.isEmpty()) {
            record("text", text, x, y, x + font.width(text), y + font.lineHeight, colour);
        }
    }

    public void text(Font font, String text, int x, int y, int colour) {
        text(font, text, x, y, colour, true);
    }

    public void text(Font font, Component text, int x, int y, int colour) {
        text(font, text.getString(), x, y, colour, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int colour) {
        String plain = text.getString();
        text(font, plain, x - font.width(plain) / 2, y, colour, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int colour) {
        // Pipeline, UV and texture size are ignored; only the target rectangle and texture name
        // are kept.
        record("blit", texture.toString(), x, y, x + width, y + height, colour);
    }

    /** Clips later draws to the rectangle (intersected with the one already in force) until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x0, y0, x1, y1}
                : new int[] {Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3])});
    }

    public void disableScissor() {
        scissors.pop();
    }

    /**
     * Does nothing here; the game sets the mouse cursor shape from this.
     */
    public void requestCursor(CursorType cursor) {
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        tooltip = text;
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws the tooltip asked for during this frame, last, over everything else. */
    public void extractDeferredElements(Font font) {
        if (tooltip != null) {
            Component text = tooltip;
            tooltip = null;
            // Only the text, 12 px right and up from the point, with no box and no shift to keep
            // it on screen as the game does.
            text(font, text, tooltipX + 12, tooltipY - 12, 0xFFFFFFFF);
        }
    }
}
