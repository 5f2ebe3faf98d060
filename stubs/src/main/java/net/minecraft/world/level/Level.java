package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Level: block states per position over a flat generated terrain (grass at
 * y=63 over dirt and stone, sand in the dry bands, snow in the snowy ones, small trees in the wooded
 * ones), biomes by x bands (see Biomes), time, weather levels, light and entities. A client copy made
 * with {@code shared} reads and writes the same blocks, time and weather as the level it was made from.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private static final int TREE_CELL = 8;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    private final Registry<Biome> biomes;
    private final BiomeManager biomeManager = new BiomeManager(this);
    private @Nullable EnvironmentAttributeSystem environmentAttributes;
    protected final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    protected final World world;

    /** Blocks, time and weather: one per world, shared by the server level and its client copy. */
    protected static final class World {
        public final Map<Long, BlockState> blocks = new HashMap<>();
        public final Map<Long, Integer> tops = new HashMap<>();
        public final Map<Long, Integer> tickers = new HashMap<>();
        public final Map<Long, Integer> lights = new HashMap<>();
        public long gameTime;
        public long dayTime;
        public float oRainLevel;
        public float rainLevel;
        public float oThunderLevel;
        public float thunderLevel;
        public int clearWeatherTime;
        public int rainTime;
        public int thunderTime;
        public boolean raining;
        public boolean thundering;
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess,
            boolean clientSide, @Nullable Level shared) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
        // Sharing the World makes a client copy see server block, time and weather changes at
        // once, while Minecraft's client level keeps its own copy that network packets bring in
        // step.
        this.world = shared != null ? shared.world : new World();
        Registry<Biome> registry = registryAccess.<Biome>lookup(Registries.BIOME)
                .orElseGet(() -> registryAccess.add(new MappedRegistry<>(Registries.BIOME)));
        // Biomes are written into the registry here whenever plains is missing, while Minecraft
        // loads them from data packs before any level exists.
        if (!registry.containsKey(Biomes.PLAINS.identifier())) {
            Biomes.bootstrap(registry);
        }
        this.biomes = registry;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState stored = world.blocks.get(pos.asLong());
        return stored != null ? stored : generated(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        long key = at.asLong();
        world.blocks.put(key, state);
        if (!state.isAir()) {
            world.tops.merge(column(at.getX(), at.getZ()), at.getY(), Math::max);
        }
        long section = new BlockPos(at.getX() >> 4, at.getY() >> 4, at.getZ() >> 4).asLong();
        if (old.isRandomlyTicking()) {
            world.tickers.computeIfPresent(section, (k, n) -> n > 1 ? n - 1 : null);
        }
        if (state.isRandomlyTicking()) {
            world.tickers.merge(section, 1, Integer::sum);
        }
        if (state.getLightEmission() > 0) {
            world.lights.put(key, state.getLightEmission());
        } else {
            world.lights.remove(key);
        }
        if (!clientSide) {
            state.onPlace(this, at, old, false);
        }
        // Only neighbour shapes are redone here, while Minecraft also calls neighborChanged around
        // the block when UPDATE_NEIGHBORS is set and sends the change to clients.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction direction : Direction.values()) {
                BlockPos next = at.relative(direction);
                BlockState neighbour = getBlockState(next);
                BlockState updated = neighbour.updateShape(this, this, next, direction.getOpposite(), at, state, random);
                if (updated != neighbour) {
                    setBlock(next, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Any source fluid turns into water and a flowing one into air, while Minecraft puts back
        // the block form of whatever fluid is there, lava included.
        return setBlock(pos, getFluidState(pos).isSource() ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored and no break effects play, while Minecraft drops the block's loot
        // when asked and leaves the fluid's block behind instead of plain air.
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public ChunkSource getChunkSource() {
        return new ChunkSource(this);
    }

    public boolean isLoaded(BlockPos pos) {
        // Any position within build height counts as loaded, while Minecraft checks that its chunk
        // is loaded.
        return !isOutsideBuildHeight(pos);
    }

    /**
     * Nothing is scheduled, so a block that relies on a scheduled tick never gets it, unlike in
     * Minecraft.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public int getMinSectionY() {
        return getMinY() >> 4;
    }

    public int getMaxSectionY() {
        return getMaxY() >> 4;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSectionY();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = scanTop(x, z); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinY();
    }

    // ---- the generated terrain ----

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** Where a column's downward scan starts: its highest placed block, at least ten above sea level, within the build height. */
    private int scanTop(int x, int z) {
        return Math.min(Math.max(world.tops.getOrDefault(column(x, z), getMinY()), getSeaLevel() + 10), getMaxY());
    }

    private BlockState generated(int x, int y, int z) {
        // Levels without sky light are stone below sea level plus one and air above, nothing like
        // Minecraft's generated Nether or End.
        if (!dimensionType.hasSkyLight()) {
            return y < getSeaLevel() + 1 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        ResourceKey<Biome> biome = Biomes.bandAt(x, z);
        boolean dry = biome == Biomes.DESERT || biome == Biomes.BADLANDS;
        if (y < 60) {
            return Blocks.STONE.defaultBlockState();
        }
        if (y < 63) {
            return dry ? sandOf(biome) : Blocks.DIRT.defaultBlockState();
        }
        BlockState tree = tree(biome, x, y, z);
        if (tree != null) {
            return tree;
        }
        boolean snowy = biome == Biomes.SNOWY_PLAINS || biome == Biomes.SNOWY_TAIGA;
        if (y == 63) {
            return dry ? sandOf(biome) : Blocks.GRASS_BLOCK.defaultBlockState().setValue(SnowyDirtBlock.SNOWY, snowy);
        }
        return y == 64 && snowy ? Blocks.SNOW.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    private static BlockState sandOf(ResourceKey<Biome> biome) {
        return (biome == Biomes.BADLANDS ? Blocks.RED_SAND : Blocks.SAND).defaultBlockState();
    }

    /** One small tree per 8x8 cell in the wooded bands: a five-block trunk from y=64 and a leaf crown. */
    private static @Nullable BlockState tree(ResourceKey<Biome> biome, int x, int y, int z) {
        Block log;
        Block leaves;
        if (biome == Biomes.FOREST || biome == Biomes.JUNGLE || biome == Biomes.SWAMP) {
            log = Blocks.OAK_LOG;
            leaves = biome == Biomes.JUNGLE ? Blocks.JUNGLE_LEAVES : Blocks.OAK_LEAVES;
        } else if (biome == Biomes.BIRCH_FOREST) {
            log = Blocks.BIRCH_LOG;
            leaves = Blocks.BIRCH_LEAVES;
        } else if (biome == Biomes.TAIGA || biome == Biomes.SNOWY_TAIGA) {
            log = Blocks.SPRUCE_LOG;
            leaves = Blocks.SPRUCE_LEAVES;
        } else {
            return null;
        }
        int cellX = Math.floorDiv(x, TREE_CELL);
        int cellZ = Math.floorDiv(z, TREE_CELL);
        // Trees come from a fixed hash of the cell coordinates, so every level gets the same
        // layout, while Minecraft's tree placement depends on the world seed.
        long hash = (cellX * 341873128712L + cellZ * 132897987541L) * 6364136223846793005L + 1442695040888963407L;
        if (((hash >>> 40) & 3) == 0) {
            return null;
        }
        int dx = x - (cellX * TREE_CELL + 2 + (int) ((hash >>> 20) & 3));
        int dz = z - (cellZ * TREE_CELL + 2 + (int) ((hash >>> 30) & 3));
        if (dx == 0 && dz == 0 && y >= 64 && y <= 68) {
            return log.defaultBlockState();
        }
        int radius = y == 67 || y == 68 ? 2 : y == 69 || y == 70 ? 1 : -1;
        return Math.abs(dx) <= radius && Math.abs(dz) <= radius ? leaves.defaultBlockState() : null;
    }

    // ---- biomes and light ----

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.get(Biomes.bandAt(pos.getX(), pos.getZ())).orElseThrow();
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    /** Sky light: 15 under open sky, less one per leaf or water block above, 0 under an opaque block. Block light: the
     * brightest emitter less its distance in blocks. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            int light = 0;
            for (Map.Entry<Long, Integer> source : world.lights.entrySet()) {
                BlockPos at = BlockPos.of(source.getKey());
                // Block light falls off by Manhattan distance straight through any block, while
                // Minecraft's light spreads only through blocks that let it pass.
                int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
                light = Math.max(light, source.getValue() - distance);
            }
            return light;
        }
        if (!dimensionType.hasSkyLight()) {
            return 0;
        }
        int light = 15;
        for (int y = scanTop(pos.getX(), pos.getZ()); y > pos.getY() && light > 0; y--) {
            BlockState state = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (state.getBlock() instanceof LeavesBlock || !state.getFluidState().isEmpty()) {
                light--;
            } else if (state.canOcclude() && !state.useShapeForLightOcclusion() && !state.isAir()) {
                light = 0;
            }
        }
        return light;
    }

    /** The level's attribute system: the default day and weather layers until one is set (on LevelEvent.Load). */
    public EnvironmentAttributeSystem environmentAttributes() {
        if (environmentAttributes == null) {
            environmentAttributes = EnvironmentAttributeSystem.builder().addDefaultLayers(this).build();
        }
        return environmentAttributes;
    }

    public void setEnvironmentAttributes(EnvironmentAttributeSystem system) {
        this.environmentAttributes = system;
    }

    public boolean canHaveWeather() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling();
    }

    public boolean isDarkOutside() {
        long time = Math.floorMod(getDayTime(), 24000L);
        return time >= 13000L && time < 23000L || getThunderLevel(1.0F) > 0.9F;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return world.gameTime;
    }

    public long getDayTime() {
        return world.dayTime;
    }

    public MoonPhase getMoonPhase() {
        return MoonPhase.ofDay(getDayTime() / 24000L);
    }

    public float getRainLevel(float partialTick) {
        return world.oRainLevel + (world.rainLevel - world.oRainLevel) * partialTick;
    }

    public float getThunderLevel(float partialTick) {
        return (world.oThunderLevel + (world.thunderLevel - world.oThunderLevel) * partialTick) * getRainLevel(partialTick);
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2F;
    }

    public boolean isThundering() {
        return canHaveWeather() && getThunderLevel(1.0F) > 0.9F;
    }

    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY()
                && getBiome(pos).value().getPrecipitationAt(pos, getSeaLevel()) == Biome.Precipitation.RAIN;
    }

    // ---- sounds: heard on the client only ----

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getAllEntities() {
        return entities;
    }
}
