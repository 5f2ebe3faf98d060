package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft's Camera: sits at its entity's eyes, looks along its rotation, and probes the environment there. */
public class Camera {
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forward = new Vector3f(0.0F, 0.0F, 1.0F);
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private FogType fluid = FogType.NONE;

    /** Moves the camera to the entity's eyes and turns it to the entity's view; vanilla does this each tick and frame. */
    public void setup(Level level, Entity entity) {
        position = entity.getEyePosition();
        blockPosition = BlockPos.containing(position);
        float deg = (float) Math.PI / 180.0F;
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * deg, -entity.getXRot() * deg, 0.0F);
        forward.set(0.0F, 0.0F, -1.0F).rotate(rotation);
        FluidState fluidHere = level.getFluidState(blockPosition);
        fluid = fluidHere.is(FluidTags.WATER) ? FogType.WATER : fluidHere.is(FluidTags.LAVA) ? FogType.LAVA : FogType.NONE;
        attributeProbe.tick(level, position);
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f forwardVector() {
        return forward;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }

    public EnvironmentAttributeProbe attributeProbe() {
        return attributeProbe;
    }
}
