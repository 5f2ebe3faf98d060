package net.minecraft.world.level.saveddata;

/** Stand-in for Minecraft's SavedData: data kept with the world, written when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
