package net.minecraft.client.renderer.chunk;

import net.minecraft.core.SectionPos;

/** Stand-in for Minecraft's SectionRenderDispatcher: here only the sections it keeps. */
public class SectionRenderDispatcher {
    /** One 16-block cube of the level: compiled when dirty, faded in after its upload. */
    public static class RenderSection {
        private final SectionPos pos;
        private long uploadedTime;
        private long fadeDuration;
        private int quads;
        private boolean dirty = true;

        public RenderSection(SectionPos pos) {
            this.pos = pos;
        }

        public SectionPos getPos() {
            return pos;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void setDirty() {
            dirty = true;
        }

        /** Records a finished compile: its quad count, the upload time and the fade that follows (nanoseconds). */
        public void upload(int quads, long now, long fadeDuration) {
            this.quads = quads;
            uploadedTime = now;
            this.fadeDuration = fadeDuration;
            dirty = false;
        }

        public int quadCount() {
            return quads;
        }

        public float getVisibility(long now) {
            return fadeDuration <= 0 ? 1.0F : Math.clamp((float) (now - uploadedTime) / fadeDuration, 0.0F, 1.0F);
        }
    }
}
