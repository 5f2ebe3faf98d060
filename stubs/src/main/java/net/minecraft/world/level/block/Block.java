package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's Block: only what genesis_horizon and its core call. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.defaultBlockState = stateDefinition.any();
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public String getDescriptionId() {
        return Util.makeDescriptionId("block", id());
    }

    /**
     * Minecraft's Block requires an id in its properties for its description id; when none is set,
     * this stub instead falls back to the block's key in the block registry.
     */
    private Identifier id() {
        return properties.id() != null ? properties.id().identifier() : BuiltInRegistries.BLOCK.getKey(this);
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }

    public static VoxelShape column(double sizeXZ, double minY, double maxY) {
        double half = sizeXZ / 2;
        return box(8 - half, minY, 8 - half, 8 + half, maxY, 8 + half);
    }

    @Override
    public String toString() {
        return "Block{" + id() + "}";
    }
}
