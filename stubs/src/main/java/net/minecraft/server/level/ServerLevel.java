/*
 * Keeps entities in one list and chunks as a set of generated coordinates that only grows, unlike
 * Minecraft, which loads and unloads chunks around players.
 */
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's ServerLevel: each tick generates the chunks near players (placing the features biome
 * modifiers add), advances time and weather, strikes lightning in
 * thunderstorms, runs due scheduled ticks, random-ticks blocks within 128 blocks of a player (three
 * picks per 16x16x16 section that holds a randomly ticking block), spawns animals now and then, and
 * ticks entities (posting EntityTickEvent.Pre/Post).
 */
public class ServerLevel extends Level implements WorldGenLevel {
    /**
     * Fixed at three here, where Minecraft reads the random tick speed from the randomTickSpeed
     * game rule.
     */
    private static final int RANDOM_TICK_SPEED = 3;
    private static final int RANDOM_TICK_RANGE = 128;
    private static final EntityType<?>[] ANIMALS = {EntityType.PIG, EntityType.COW, EntityType.SHEEP, EntityType.CHICKEN};
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final PriorityQueue<ScheduledTick> scheduled = new PriorityQueue<>();
    private final Set<ScheduledTick> pending = new HashSet<>();
    private final Map<Biome, List<ConfiguredFeature<?, ?>>> features;
    private final Set<Long> generated = new HashSet<>();
    private long tickSequence;

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick other) {
            return due != other.due ? Long.compare(due, other.due) : Long.compare(order, other.order);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ScheduledTick t && t.pos.equals(pos) && t.block == block;
        }

        @Override
        public int hashCode() {
            return pos.hashCode() * 31 + System.identityHashCode(block);
        }
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, @Nullable Path dataFolder) {
        super(dimension, dimensionType, server.registryAccess(), false, null);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.features = BiomeModifiers.addedFeatures(ClasspathResourceManager.DATA, server.registryAccess());
        world.rainTime = 12000 + random.nextInt(168000);
        world.thunderTime = 12000 + random.nextInt(168000);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) entities.stream().filter(ServerPlayer.class::isInstance).toList();
    }

    public void setDayTime(long time) {
        world.dayTime = time;
    }

    /** Clear for clearTime ticks, or else rain (and thunder) as given for weatherTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        world.clearWeatherTime = clearTime;
        world.rainTime = weatherTime;
        world.thunderTime = weatherTime;
        world.raining = raining;
        world.thundering = thundering;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick tick = new ScheduledTick(pos.immutable(), block, getGameTime() + Math.max(1, delay), tickSequence++);
        if (pending.add(tick)) {
            scheduled.add(tick);
        }
    }

    /** Particles are drawn by clients; this counts the players close enough (32 blocks) to see them. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        return (int) players().stream().filter(p -> p.distanceToSqr(x, y, z) < 32 * 32).count();
    }

    /** The nearest column (sampled every horizontalStep blocks in rings) whose biome matches, or null. */
    public @Nullable Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> filter, BlockPos origin, int radius,
            int horizontalStep, int verticalStep) {
        // The verticalStep argument is ignored and only the origin's height is sampled, unlike
        // Minecraft, which also steps through heights.
        for (int ring = 0; ring * horizontalStep <= radius; ring++) {
            Pair<BlockPos, Holder<Biome>> nearest = null;
            int nearestDistance = Integer.MAX_VALUE;
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    BlockPos at = origin.offset(dx * horizontalStep, 0, dz * horizontalStep);
                    Holder<Biome> biome = getBiome(at);
                    if (filter.test(biome) && dx * dx + dz * dz < nearestDistance) {
                        nearest = Pair.of(at, biome);
                        nearestDistance = dx * dx + dz * dz;
                    }
                }
            }
            if (nearest != null) {
                return nearest;
            }
        }
        return null;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        if (canHaveWeather()) {
            advanceWeatherCycle();
        }
        world.gameTime++;
        world.dayTime++;
        runScheduledTicks();
        for (ServerPlayer player : players()) {
            generateAround(player);
            strikeLightning(player);
            tickPrecipitation(player);
        }
        randomTicks();
        if (getGameTime() % 400 == 0) {
            for (ServerPlayer player : players()) {
                spawnAnimals(player);
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            // The old position is where the entity was before its last move: players move between ticks, others in tick().
            if (!(entity instanceof ServerPlayer)) entity.setOldPos();
            if (!entity.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
            if (entity instanceof ServerPlayer) entity.setOldPos();
        }
        entities.removeIf(Entity::isRemoved);
    }

    private void advanceWeatherCycle() {
        if (world.clearWeatherTime > 0) {
            world.clearWeatherTime--;
            world.thunderTime = world.thundering ? 0 : 1;
            world.rainTime = world.raining ? 0 : 1;
            world.thundering = false;
            world.raining = false;
        } else {
            if (world.thunderTime > 0) {
                if (--world.thunderTime == 0) {
                    world.thundering = !world.thundering;
                }
            } else {
                world.thunderTime = world.thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
            if (world.rainTime > 0) {
                if (--world.rainTime == 0) {
                    world.raining = !world.raining;
                }
            } else {
                world.rainTime = world.raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
        }
        world.oThunderLevel = world.thunderLevel;
        world.thunderLevel = Math.clamp(world.thunderLevel + (world.thundering ? 0.01F : -0.01F), 0.0F, 1.0F);
        world.oRainLevel = world.rainLevel;
        world.rainLevel = Math.clamp(world.rainLevel + (world.raining ? 0.01F : -0.01F), 0.0F, 1.0F);
    }

    private void runScheduledTicks() {
        // Runs every due tick with no per-tick limit, unlike Minecraft, which caps scheduled block
        // ticks at 65536 per game tick.
        while (!scheduled.isEmpty() && scheduled.peek().due() <= getGameTime()) {
            ScheduledTick tick = scheduled.poll();
            pending.remove(tick);
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                state.tick(this, tick.pos(), random);
            }
        }
    }

    /** Chunks come into being within 8 chunks of a player: each new one gets its biome's added features, placed at its origin. */
    private void generateAround(ServerPlayer player) {
        // Places only the features biome modifiers add, all at the chunk's lowest corner, with no
        // terrain; Minecraft generates terrain and places each feature by its own placement rules.
        for (int cx = (player.getBlockX() >> 4) - 8; cx <= (player.getBlockX() >> 4) + 8; cx++) {
            for (int cz = (player.getBlockZ() >> 4) - 8; cz <= (player.getBlockZ() >> 4) + 8; cz++) {
                if (generated.add(((long) cx << 32) | (cz & 0xFFFFFFFFL))) {
                    BlockPos origin = new BlockPos(cx << 4, getMinY(), cz << 4);
                    features.getOrDefault(getBiome(origin).value(), List.of()).forEach(feature -> feature.place(this, random, origin));
                }
            }
        }
    }

    private void strikeLightning(ServerPlayer player) {
        // One chance in 2000 per player per tick, within 48 blocks of that player, unlike
        // Minecraft, which rolls one in 100000 for each ticked chunk.
        if (!isThundering() || random.nextInt(2000) != 0) {
            return;
        }
        int x = player.blockPosition().getX() + random.nextInt(97) - 48;
        int z = player.blockPosition().getZ() + random.nextInt(97) - 48;
        BlockPos pos = new BlockPos(x, getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
        if (isRainingAt(pos)) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(this, EntitySpawnReason.EVENT);
            bolt.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            addFreshEntity(bolt);
        }
    }

    /** Each chunk within 64 blocks of the player, one tick in sixteen: water freezes and, in rain, snow settles where cold. */
    private void tickPrecipitation(ServerPlayer player) {
        int chunkX = player.getBlockX() >> 4;
        int chunkZ = player.getBlockZ() >> 4;
        // A chunk near two players is rolled once for each player, unlike Minecraft, which ticks
        // each loaded chunk once per tick.
        for (int cx = chunkX - 4; cx <= chunkX + 4; cx++) {
            for (int cz = chunkZ - 4; cz <= chunkZ + 4; cz++) {
                if (random.nextInt(16) != 0) {
                    continue;
                }
                int x = (cx << 4) + random.nextInt(16);
                int z = (cz << 4) + random.nextInt(16);
                BlockPos top = new BlockPos(x, getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                Biome biome = getBiome(top).value();
                if (biome.shouldFreeze(this, top.below())) {
                    setBlockAndUpdate(top.below(), Blocks.ICE.defaultBlockState());
                }
                if (isRaining() && biome.shouldSnow(this, top)) {
                    setBlockAndUpdate(top, Blocks.SNOW.defaultBlockState());
                }
            }
        }
    }

    private void randomTicks() {
        List<ServerPlayer> players = players();
        for (Map.Entry<Long, Integer> section : List.copyOf(world.tickers.entrySet())) {
            BlockPos origin = BlockPos.of(section.getKey());
            int baseX = origin.getX() << 4;
            int baseY = origin.getY() << 4;
            int baseZ = origin.getZ() << 4;
            boolean near = players.stream().anyMatch(p -> Math.abs(p.getX() - baseX - 8) <= RANDOM_TICK_RANGE
                    && Math.abs(p.getZ() - baseZ - 8) <= RANDOM_TICK_RANGE);
            for (int i = 0; near && i < RANDOM_TICK_SPEED; i++) {
                BlockPos pos = new BlockPos(baseX + random.nextInt(16), baseY + random.nextInt(16), baseZ + random.nextInt(16));
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) {
                    state.randomTick(this, pos, random);
                }
            }
        }
    }

    /** A herd of one kind of animal on open grass 24 to 64 blocks away, as SpawnClusterSizeEvent and FinalizeSpawnEvent allow. */
    private void spawnAnimals(ServerPlayer player) {
        AABB around = player.getBoundingBox().inflate(128);
        if (getEntities(null, around, e -> e.getType().getCategory() == MobCategory.CREATURE).size() >= 10) {
            return;
        }
        double angle = random.nextDouble() * Math.PI * 2;
        double distance = 24 + random.nextInt(40);
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
        // Picks from a fixed list of four animals with a cap of ten creatures near the player,
        // unlike Minecraft, which picks from the biome's spawn list under a mob cap.
        EntityType<?> type = ANIMALS[random.nextInt(ANIMALS.length)];
        Mob first = (Mob) type.create(this, EntitySpawnReason.NATURAL);
        int size = NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(first, 4)).getSize();
        for (int i = 0; i < size; i++) {
            int px = x + random.nextInt(5) - 2;
            int pz = z + random.nextInt(5) - 2;
            int y = getHeight(Heightmap.Types.MOTION_BLOCKING, px, pz);
            if (!getBlockState(new BlockPos(px, y - 1, pz)).is(Blocks.GRASS_BLOCK)) {
                continue;
            }
            Mob mob = i == 0 ? first : (Mob) type.create(this, EntitySpawnReason.NATURAL);
            mob.snapTo(px + 0.5, y, pz + 0.5, random.nextFloat() * 360.0F, 0.0F);
            if (!NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, this, EntitySpawnReason.NATURAL)).isSpawnCancelled()) {
                addFreshEntity(mob);
            }
        }
    }
}
