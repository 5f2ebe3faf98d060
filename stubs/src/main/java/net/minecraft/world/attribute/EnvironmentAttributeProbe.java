package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's EnvironmentAttributeProbe: reads attributes of the level at the position it was last ticked to. */
public class EnvironmentAttributeProbe {
    private @Nullable Level level;
    private Vec3 position = Vec3.ZERO;

    /** The camera calls this each tick with its level and position. */
    public void tick(@Nullable Level level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    /** Values are read live at the ticked position, so the partial tick changes nothing. */
    public <Value> Value getValue(EnvironmentAttribute<Value> attribute, float partialTick) {
        return level == null ? attribute.defaultValue() : level.environmentAttributes().getValue(attribute, position);
    }
}
