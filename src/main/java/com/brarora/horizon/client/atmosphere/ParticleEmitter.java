package com.brarora.horizon.client.atmosphere;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.horizon.weather.WeatherParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Data-driven spawn placement for an atmosphere particle. */
public final class ParticleEmitter {
    private static final double TWO_PI = Math.PI * 2.0;

    /**
     * Blocks that steam in the rain.
     *
     * <p>A pack opts a block in with {@code #genesis_horizon:steams_in_rain}.
     */
    public static final TagKey<Block> STEAMS_IN_RAIN = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("genesis_horizon", "steams_in_rain"));

    /** How many leaf blocks down from the top of a column the canopy search walks at most. */
    private static final int CANOPY_DEPTH = 8;

    private ParticleEmitter() {
    }

    /** Spawns about {@code rate * density} particles through the given economy group. */
    public static void emit(Minecraft mc, ClientLevel level, RandomSource random, Vec3 eye,
                            Identifier id, WeatherParticle def, String group, float density, float strength, int tint,
                            SpawnEconomy economy) {
        SpriteSet sprites = AtmosphereSprites.get(def.sprites());
        if (sprites == null) {
            return;
        }

        // The cap is checked before any geometry, so a full group costs no placement work.
        WeatherParticle.Budget budget = def.budget();
        if (ParticleCensus.live(group) >= budget.cap()) {
            economy.rejected(group, SpawnEconomy.Outcome.CAPPED);
            return;
        }

        float rate = budget.rateAt(WindField.gust(level, eye.x, eye.z));
        float strengthScale = strengthScale(def, strength);
        int wanted = count(random, rate * density * strengthScale);
        // The economy lets a cold group through with a couple of probes rather than
        // its whole roll, so a field that finds nothing once only pays twice a tick.
        int attempts = economy.probes(group, wanted);
        if (attempts <= 0) {
            return;
        }

        Vec3 wind = WindField.direction(level);
        WeatherParticle.Placement placement = def.placement();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < attempts; i++) {
            if (placement.shape() == WeatherParticle.Shape.PLANT) {
                emitFromPlant(mc, level, random, eye, id, def, group, sprites, density, strength, tint,
                        economy, cursor, wind);
                continue;
            }
            if (placement.shape() == WeatherParticle.Shape.HOT) {
                emitFromHotBlock(mc, level, random, eye, id, def, group, sprites, density, strength, tint,
                        economy, cursor, wind);
                continue;
            }
            if (placement.shape() == WeatherParticle.Shape.CANOPY) {
                emitFromCanopy(mc, level, random, eye, id, def, group, sprites, density, strength, tint,
                        economy, cursor);
                continue;
            }
            double spread = placement.radius().at(placement.radiusCurve().draw(random, placement.radiusPower()));
            double x;
            double z;
            if (placement.shape() == WeatherParticle.Shape.RING) {
                double angle = random.nextDouble() * TWO_PI;
                x = eye.x - wind.x * placement.upwind() + Math.cos(angle) * spread;
                z = eye.z - wind.z * placement.upwind() + Math.sin(angle) * spread;
            } else {
                x = eye.x - wind.x * placement.upwind() + (random.nextDouble() - 0.5) * spread * 2.0;
                z = eye.z - wind.z * placement.upwind() + (random.nextDouble() - 0.5) * spread * 2.0;
            }

            double ground = groundAt(level, x, z);
            if (Double.isNaN(ground)) {
                economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
                continue;
            }
            if (outsideGroundWindow(placement, ground, eye.y)) {
                economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
                continue;
            }
            // A water-shaped particle only spawns over a surface that is water.
            if (placement.shape() == WeatherParticle.Shape.WATER
                    && !level.getBlockState(cursor.set(x, ground - 0.5, z)).getFluidState().is(FluidTags.WATER)) {
                economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
                continue;
            }

            double height = placement.height().at(placement.heightCurve().draw(random, placement.heightPower()));
            double y = placement.anchor() == WeatherParticle.Anchor.GROUND
                    ? ground + height
                    : Math.max(ground + placement.minAboveGround(), eye.y + height);

            if (placement.requireSky() && sheltered(level, random, def, wind, x, Math.max(y, ground), z)) {
                economy.rejected(group, SpawnEconomy.Outcome.SHELTERED);
                continue;
            }
            spawn(mc, level, random, id, def, group, sprites, x, y, z, ground, density, strength, tint, economy);
        }
    }

    /**
     * Puts the particle on a plant near the eye.
     *
     * <p>Pollen, seeds and the like come from the plants themselves, so a random
     * block around the eye is probed and only a loose plant is accepted.
     */
    private static void emitFromPlant(Minecraft mc, ClientLevel level, RandomSource random, Vec3 eye,
                                      Identifier id, WeatherParticle def, String group, SpriteSet sprites,
                                      float density, float strength, int tint, SpawnEconomy economy,
                                      BlockPos.MutableBlockPos cursor, Vec3 wind) {
        WeatherParticle.Placement placement = def.placement();
        int reach = (int) Math.max(1.0, placement.radius().high());
        int reachUp = (int) Math.max(1.0, placement.height().high() - placement.height().low());
        cursor.set(eye.x + random.nextInt(reach * 2 + 1) - reach,
                eye.y + random.nextInt(reachUp * 2 + 1) - reachUp,
                eye.z + random.nextInt(reach * 2 + 1) - reach);
        if (!isLoosePlant(level.getBlockState(cursor))) {
            economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
            return;
        }
        if (placement.requireSky() && sheltered(level, random, def, wind, cursor.getX(),
                cursor.getY(), cursor.getZ())) {
            economy.rejected(group, SpawnEconomy.Outcome.SHELTERED);
            return;
        }

        // The ground is still what the particle is measured from.
        double ground = groundAt(level, cursor.getX(), cursor.getZ());
        if (Double.isNaN(ground)) {
            economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
            return;
        }
        double x = cursor.getX() + random.nextDouble();
        double y = cursor.getY() + 0.3 + random.nextDouble() * 0.4;
        double z = cursor.getZ() + random.nextDouble();
        spawn(mc, level, random, id, def, group, sprites, x, y, z, ground, density, strength, tint, economy);
    }

    /**
     * Puts the particle at the top of a block that steams in the rain.
     *
     * <p>The candidate is the surface block near the eye or the block just below
     * it, whichever is steaming.
     */
    private static void emitFromHotBlock(Minecraft mc, ClientLevel level, RandomSource random, Vec3 eye,
                                         Identifier id, WeatherParticle def, String group, SpriteSet sprites,
                                         float density, float strength, int tint, SpawnEconomy economy,
                                         BlockPos.MutableBlockPos cursor, Vec3 wind) {
        WeatherParticle.Placement placement = def.placement();
        int reach = (int) Math.max(1.0, placement.radius().high());
        int x = Mth.floor(eye.x) + random.nextInt(reach * 2 + 1) - reach;
        int z = Mth.floor(eye.z) + random.nextInt(reach * 2 + 1) - reach;

        double ground = groundAt(level, x, z);
        if (Double.isNaN(ground) || outsideGroundWindow(placement, ground, eye.y)) {
            economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
            return;
        }

        int surface = (int) ground;
        int hot;
        if (isSteaming(level.getBlockState(cursor.set(x, surface - 1, z)))) {
            hot = surface - 1;
        } else if (isSteaming(level.getBlockState(cursor.set(x, surface - 2, z)))) {
            hot = surface - 2;
        } else {
            economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
            return;
        }

        if (placement.requireSky() && sheltered(level, random, def, wind, x, hot + 1, z)) {
            economy.rejected(group, SpawnEconomy.Outcome.SHELTERED);
            return;
        }
        // A column that rises from the block, not one centred on it.
        double height = placement.height().at(placement.heightCurve().draw(random, placement.heightPower()));
        double px = x + 0.15 + random.nextDouble() * 0.7;
        double pz = z + 0.15 + random.nextDouble() * 0.7;
        spawn(mc, level, random, id, def, group, sprites, px, hot + 1.0 + height, pz,
                hot + 1.0, density, strength, tint, economy);
    }

    /** Whether the block is tagged and, if it can be lit, currently lit. */
    public static boolean isSteaming(BlockState state) {
        if (!state.is(STEAMS_IN_RAIN)) {
            return false;
        }
        // A block with a lit state only steams while lit.
        return !state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT);
    }

    /**
     * Puts the particle under a forest's canopy.
     *
     * <p>The underside of the foliage is read from the world itself: the particle
     * rides under the leaves, not over them.
     */
    private static void emitFromCanopy(Minecraft mc, ClientLevel level, RandomSource random, Vec3 eye,
                                       Identifier id, WeatherParticle def, String group, SpriteSet sprites,
                                       float density, float strength, int tint, SpawnEconomy economy,
                                       BlockPos.MutableBlockPos cursor) {
        WeatherParticle.Placement placement = def.placement();
        double radius = placement.radius().at(placement.radiusCurve().draw(random, placement.radiusPower()));
        double x = eye.x + (random.nextDouble() - 0.5) * radius * 2.0;
        double z = eye.z + (random.nextDouble() - 0.5) * radius * 2.0;

        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (!level.hasChunk(bx >> 4, bz >> 4)) {
            economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
            return;
        }
        // No leaves above the ground means there is no canopy in this column.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        if (top <= ground) {
            economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
            return;
        }
        if (outsideGroundWindow(placement, ground, eye.y)) {
            economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
            return;
        }

        // Walk down through the leaves to find the canopy's underside.
        int y = top;
        int floor = Math.max(ground, top - CANOPY_DEPTH);
        while (y > floor && level.getBlockState(cursor.set(bx, y - 1, bz)).is(BlockTags.LEAVES)) {
            y--;
        }
        if (y >= top) {
            // The top of the column is not a leaf block.
            economy.rejected(group, SpawnEconomy.Outcome.WRONG_PLACE);
            return;
        }
        double spawnY = y + placement.height().at(placement.heightCurve().draw(random, placement.heightPower()));
        if (spawnY <= ground) {
            economy.rejected(group, SpawnEconomy.Outcome.NO_GROUND);
            return;
        }
        spawn(mc, level, random, id, def, group, sprites, x, spawnY, z, ground, density, strength, tint, economy);
    }

    /** Claims the slot, builds the particle and hands it to the engine. */
    private static void spawn(Minecraft mc, ClientLevel level, RandomSource random, Identifier id,
                              WeatherParticle def, String group, SpriteSet sprites,
                              double x, double y, double z, double ground, float density, float strength,
                              int tint, SpawnEconomy economy) {
        WeatherParticle.Budget budget = def.budget();
        if (!economy.claim(group, budget.perTick(), budget.cap(), budget.exclusion(), density, x, y, z)) {
            return;
        }

        WeatherParticle.Appearance look = def.appearance();
        Holder<Biome> biome = level.getBiome(BlockPos.containing(x, y, z));
        int base = StormPalettes.colourFor(level.registryAccess(), biome, id, tint);
        int resolved = ParticleTint.resolve(look.tint(), level, biome, x, ground, z, base);
        int colour = jitter(random, resolved, Math.round(look.colourJitter() * 255.0F));
        float darken = look.darken().sample(random);
        if (darken > 0.0F) {
            colour = darken(colour, darken);
        }
        float alpha = look.alpha().sample(random) * look.densityAlpha(density);
        mc.particleEngine.add(new AtmosphereParticle(level, x, y, z, sprites, def, group,
                look.size().sample(random), alpha, look.lifetime().sample(random), colour, strength, ground));
    }

    /** How strongly a particle responds to its driver; only wind varies with strength. */
    private static float strengthScale(WeatherParticle def, float strength) {
        return def.conditions().driver() == WeatherParticle.Driver.WIND ? strength : 1.0F;
    }

    /** Whether the ground lies outside the band that particle is allowed to be spawned in. */
    private static boolean outsideGroundWindow(WeatherParticle.Placement placement, double ground, double eyeY) {
        if (placement.groundAbove().isPresent() && ground > eyeY + placement.groundAbove().get()) {
            return true;
        }
        return placement.groundBelow().isPresent() && ground < eyeY - placement.groundBelow().get();
    }

    /** A rate below one per tick still spawns at that rate, over enough ticks. */
    public static int count(RandomSource random, float exact) {
        int whole = (int) exact;
        return whole + (random.nextFloat() < exact - whole ? 1 : 0);
    }

    /** The surface beneath a column, or {@link Double#NaN} when nothing is loaded there. */
    public static double groundAt(ClientLevel level, double x, double z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (!level.hasChunk(bx >> 4, bz >> 4)) {
            return Double.NaN;
        }
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
    }

    /** Whether cover over the point stops the particle, with a chance equal to the cover. */
    private static boolean sheltered(ClientLevel level, RandomSource random,
                                     WeatherParticle def, Vec3 wind, double x, double y, double z) {
        float cover = WeatherShelter.against(
                level, BlockPos.containing(x, y, z), def.visibility().arrival(), wind.x, wind.z);
        return cover > 0.0F && random.nextFloat() < cover;
    }

    /** The plants a plant-shaped particle can come from. */
    public static boolean isLoosePlant(BlockState state) {
        return state.is(BlockTags.SMALL_FLOWERS)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                || state.is(BlockTags.SAPLINGS);
    }

    /** Random per-channel variance within {@code spread}, parts in 255. */
    public static int jitter(RandomSource random, int rgb, int spread) {
        if (spread <= 0) {
            return rgb;
        }
        int r = Mth.clamp(((rgb >> 16) & 0xFF) + random.nextInt(spread * 2 + 1) - spread, 0, 255);
        int g = Mth.clamp(((rgb >> 8) & 0xFF) + random.nextInt(spread * 2 + 1) - spread, 0, 255);
        int b = Mth.clamp((rgb & 0xFF) + random.nextInt(spread * 2 + 1) - spread, 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    /** A fraction of each channel taken away. */
    public static int darken(int rgb, float amount) {
        float keep = 1.0F - Mth.clamp(amount, 0.0F, 1.0F);
        int r = (int) (((rgb >> 16) & 0xFF) * keep);
        int g = (int) (((rgb >> 8) & 0xFF) * keep);
        int b = (int) ((rgb & 0xFF) * keep);
        return (r << 16) | (g << 8) | b;
    }
}
