package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** Stand-in for Minecraft's Blocks: the vanilla blocks genesis_horizon, its core and the host use. */
public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, Properties.of().replaceable().noCollision().air());
    public static final Block STONE = register("stone", Block::new, Properties.of().mapColor(MapColor.STONE));
    /**
     * The game builds grass from GrassBlock; this stub uses SnowyDirtBlock.
     */
    public static final Block GRASS_BLOCK = register("grass_block", SnowyDirtBlock::new, Properties.of().mapColor(MapColor.GRASS));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, Properties.of().mapColor(MapColor.DIRT));
    public static final Block PODZOL = register("podzol", SnowyDirtBlock::new, Properties.of().mapColor(MapColor.DIRT));
    public static final Block MUD = register("mud", Block::new, Properties.of().mapColor(MapColor.DIRT));
    /**
     * This stub uses a plain Block with no moisture state; the game uses FarmBlock, which has a
     * moisture property.
     */
    public static final Block FARMLAND = register("farmland", Block::new, Properties.of().mapColor(MapColor.DIRT));
    public static final Block SAND = register("sand", Block::new, Properties.of().mapColor(MapColor.SAND));
    public static final Block RED_SAND = register("red_sand", Block::new, Properties.of().mapColor(MapColor.COLOR_ORANGE));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().mapColor(MapColor.WATER));
    /**
     * This stub uses a plain Block; the game's ice is an IceBlock, which is slippery and melts in
     * bright block light.
     */
    public static final Block ICE = register("ice", Block::new, Properties.of().mapColor(MapColor.ICE).noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().mapColor(MapColor.ICE));
    public static final Block BLUE_ICE = register("blue_ice", Block::new, Properties.of().mapColor(MapColor.ICE));
    public static final Block SNOW = register("snow", SnowLayerBlock::new, Properties.of().mapColor(MapColor.SNOW).replaceable().randomTicks());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().mapColor(MapColor.SNOW));
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().mapColor(MapColor.SNOW).noCollision());
    /**
     * These logs are plain blocks with no axis state; the game's logs are RotatedPillarBlock.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, Properties.of().mapColor(MapColor.WOOD));
    public static final Block SPRUCE_LOG = register("spruce_log", Block::new, Properties.of().mapColor(MapColor.WOOD));
    public static final Block BIRCH_LOG = register("birch_log", Block::new, Properties.of().mapColor(MapColor.WOOD));
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block JUNGLE_LEAVES = leaves("jungle_leaves");
    public static final Block ACACIA_LEAVES = leaves("acacia_leaves");
    public static final Block DARK_OAK_LEAVES = leaves("dark_oak_leaves");
    public static final Block MANGROVE_LEAVES = leaves("mangrove_leaves");
    public static final Block OAK_SAPLING = register("oak_sapling", p -> new SaplingBlock(OAK_LOG, OAK_LEAVES, p), plant());
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", p -> new SaplingBlock(SPRUCE_LOG, SPRUCE_LEAVES, p), plant());
    public static final Block BIRCH_SAPLING = register("birch_sapling", p -> new SaplingBlock(BIRCH_LOG, BIRCH_LEAVES, p), plant());
    public static final Block SHORT_GRASS = register("short_grass", VegetationBlock::new, plant().replaceable());
    /**
     * Tall grass and large fern are one block tall here; in the game they are two-block
     * DoublePlantBlock plants.
     */
    public static final Block TALL_GRASS = register("tall_grass", VegetationBlock::new, plant().replaceable());
    public static final Block FERN = register("fern", VegetationBlock::new, plant().replaceable());
    public static final Block LARGE_FERN = register("large_fern", VegetationBlock::new, plant().replaceable());
    public static final Block BUSH = register("bush", VegetationBlock::new, plant().replaceable());
    public static final Block VINE = register("vine", Block::new, plant().replaceable().noCollision());
    public static final Block POTTED_FERN = register("potted_fern", Block::new, Properties.of().noOcclusion());
    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());
    public static final Block CARROTS = register("carrots", CropBlock::new, plant().randomTicks());
    public static final Block POTATOES = register("potatoes", CropBlock::new, plant().randomTicks());
    public static final Block BEETROOTS = register("beetroots", BeetrootBlock::new, plant().randomTicks());
    public static final Block MELON = register("melon", Block::new, Properties.of().mapColor(MapColor.PLANT));
    public static final Block PUMPKIN = register("pumpkin", Block::new, Properties.of().mapColor(MapColor.COLOR_ORANGE));
    public static final Block MELON_STEM = register("melon_stem", p -> new StemBlock(MELON, p), plant().randomTicks());
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", p -> new StemBlock(PUMPKIN, p), plant().randomTicks());
    public static final Block GLASS = register("glass", Block::new, Properties.of().noOcclusion());
    public static final Block TORCH = register("torch", Block::new, Properties.of().noCollision().lightLevel(state -> 14));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, Properties.of().mapColor(MapColor.WOOD));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, Properties.of().mapColor(MapColor.COLOR_RED).lightLevel(state -> 3));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new, Properties.of().mapColor(MapColor.FIRE));

    private Blocks() {
    }

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollision();
    }

    private static Block leaves(String name) {
        // These leaves have no distance, persistent or waterlogged states and never decay, unlike
        // the game's leaves.
        return register(name, LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT));
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
