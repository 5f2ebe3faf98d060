package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's BlockState: only what genesis_horizon and its core call. */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public Holder<Block> typeHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return typeHolder().is(tag);
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public boolean useShapeForLightOcclusion() {
        return owner.useShapeForLightOcclusion(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return owner.properties().mapColor;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return getLightEmission();
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /** Solid enough to stop movement (heightmaps MOTION_BLOCKING count these): a collision box of full height or about
     * three quarters of a block on average (sand layers count from three layers up); snow layers never do. */
    public boolean blocksMotion() {
        VoxelShape shape = getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        // Minecraft also answers false for cobweb and bamboo sapling, but this stub has no such
        // case.
        if (shape.isEmpty() || is(Blocks.SNOW)) {
            return false;
        }
        AABB box = shape.bounds();
        double sizeX = box.maxX - box.minX;
        double sizeY = box.maxY - box.minY;
        double sizeZ = box.maxZ - box.minZ;
        return sizeY >= 1.0 || (sizeX + sizeY + sizeZ) / 3.0 >= 0.729;
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return isFullBlock(getCollisionShape(level, pos));
    }

    /** An opaque full cube: nothing behind it can be seen. */
    public boolean isSolidRender() {
        return canOcclude() && isFullBlock(getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
    }

    private static boolean isFullBlock(VoxelShape shape) {
        if (shape.isEmpty()) {
            return false;
        }
        AABB box = shape.bounds();
        return box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1
                && shape.toAabbs().size() == 1;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        VoxelShape shape = getShape(level, pos);
        if (shape.isEmpty()) {
            return false;
        }
        // Only the bounding box is tested, so a shape made of several boxes that spans the face
        // counts as sturdy even with gaps. Minecraft instead tests whether the face of the support
        // shape is fully covered.
        AABB box = shape.bounds();
        double e = 1.0E-6;
        boolean fullX = box.minX <= e && box.maxX >= 1 - e;
        boolean fullY = box.minY <= e && box.maxY >= 1 - e;
        boolean fullZ = box.minZ <= e && box.maxZ >= 1 - e;
        return switch (direction) {
            case DOWN -> box.minY <= e && fullX && fullZ;
            case UP -> box.maxY >= 1 - e && fullX && fullZ;
            case NORTH -> box.minZ <= e && fullX && fullY;
            case SOUTH -> box.maxZ >= 1 - e && fullX && fullY;
            case WEST -> box.minX <= e && fullY && fullZ;
            case EAST -> box.maxX >= 1 - e && fullY && fullZ;
        };
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
}
