/*
 * A bare entity with a position, rotation, previous-tick position and a ground flag. Unlike the
 * game's Entity, it never moves itself, and several queries are simplified or return fixed values.
 */
package net.minecraft.world.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's Entity: a typed thing at a position in a level, ticked by it. */
public abstract class Entity {
    private static int nextId;
    private final EntityType<?> type;
    private final int id = ++nextId;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double zOld;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockX() {
        return Mth.floor(getX());
    }

    public int getBlockY() {
        return Mth.floor(getY());
    }

    public int getBlockZ() {
        return Mth.floor(getZ());
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /**
     * Every type gets 0.85 of its height here, so a player's eyes sit at 1.53 rather than the
     * game's 1.62.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick;
        double y = yo + (getY() - yo) * partialTick;
        double z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** Places the entity without a trail: the previous-tick position becomes the new one too. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPos();
    }

    /**
     * Unlike the game, the same object moves between levels and keeps its id. Only the two
     * rotation flags in relatives are read: x, y and z are always absolute, and resetCamera is
     * ignored.
     */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
            boolean resetCamera) {
        if (target != level) {
            level.getAllEntities().remove(this);
            level = target;
            target.getAllEntities().add(this);
        }
        setPos(x, y, z);
        setYRot(relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        return true;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot, -90.0F, 90.0F);
    }

    /**
     * The partial tick is ignored: the current rotation is used, where the game interpolates from
     * the previous tick's rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only sets the flag, whereas the game also takes the entity out of its level.
     */
    public void discard() {
        removed = true;
    }

    /** Nothing sets an entity on fire in the stand-in. */
    public boolean displayFireAnimation() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * Fixed at false here; in the game it reflects the entity's sprint state.
     */
    public boolean isSprinting() {
        return false;
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position());
    }

    /** The block or nothing along the look, up to distance blocks from the eyes. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // Marches along the ray in 0.05-block steps instead of the game's exact block clip, so the
        // hit point is a sample point and thin shapes can be stepped over.
        Vec3 from = getEyePosition(partialTick);
        Vec3 step = getViewVector(partialTick).scale(0.05);
        BlockPos previous = BlockPos.containing(from);
        for (int i = 0; i * 0.05 <= distance; i++) {
            Vec3 at = from.add(step.scale(i));
            BlockPos pos = BlockPos.containing(at);
            BlockState state = level.getBlockState(pos);
            Vec3 local = at.subtract(new Vec3(pos.getX(), pos.getY(), pos.getZ()));
            if (hitFluids && !state.getFluidState().isEmpty()
                    || state.getShape(level, pos).toAabbs().stream().anyMatch(box -> box.contains(local))) {
                // When a step crosses more than one axis, the face is chosen by X, then Z, then Y.
                Direction face = pos.getX() != previous.getX() ? (step.x > 0 ? Direction.WEST : Direction.EAST)
                        : pos.getZ() != previous.getZ() ? (step.z > 0 ? Direction.NORTH : Direction.SOUTH)
                        : step.y > 0 ? Direction.DOWN : Direction.UP;
                return new BlockHitResult(at, face, pos, false);
            }
            previous = pos;
        }
        Vec3 end = from.add(step.scale(distance / 0.05));
        // A miss always reports UP, where the game gives the direction nearest the ray.
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    public void setOldPos() {
        xo = xOld = getX();
        yo = getY();
        zo = zOld = getZ();
    }

    /** One tick: standing on whatever collision shape reaches the feet. */
    public void tick() {
        BlockPos below = BlockPos.containing(getX(), getY() - 0.05, getZ());
        BlockState state = level.getBlockState(below);
        VoxelShape shape = state.getCollisionShape(level, below);
        // The ground flag comes from the shape just below the feet, whereas the game sets it from
        // collisions during movement.
        onGround = !shape.isEmpty() && below.getY() + shape.bounds().maxY >= getY() - 0.06;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " at " + position + "]";
    }
}
