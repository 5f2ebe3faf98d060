package com.brarora.horizon.client.render;

import com.brarora.horizon.client.HorizonClientConfig;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The world's coloured lights: finds nearby light-emitting blocks with a tint colour, and keeps
 * the ones nearest the camera in a small set of slots.
 */
public final class ColouredBlockLights {

    /** Most sources published at once. */
    public static final int CAPACITY = 16;

    /** Horizontal sections scanned each way (5x3x5 = 75 sections per sweep). */
    private static final int REACH_ACROSS = 2;
    /** Vertical sections scanned each way; 1 covers one section above and below the camera. */
    private static final int REACH_UP = 1;
    /** Sections scanned per tick: one full sweep spreads over 8 ticks. */
    private static final int SECTIONS_PER_TICK = 10;
    /** Most light sources one sweep can hold. */
    private static final int FOUND_MAX = 512;

    private static final int REDSTONE_BLOCK_GLOW = 6;

    /** The sweep volume, in sections. */
    private static final int SIDE = REACH_ACROSS * 2 + 1;
    private static final int LAYERS = REACH_UP * 2 + 1;
    /**
     * 5 × 5 × 3 = 75 sections per sweep. At 10 a tick that takes 8 ticks, with the last tick
     * scanning only 5.
     */
    private static final int SWEEP = SIDE * SIDE * LAYERS;

    /** Partial sweep being filled; promoted to {@link #FOUND_X} and friends when complete. */
    private static final int[] NEXT_X = new int[FOUND_MAX];
    private static final int[] NEXT_Y = new int[FOUND_MAX];
    private static final int[] NEXT_Z = new int[FOUND_MAX];
    private static final int[] NEXT_LIGHT = new int[FOUND_MAX];
    /**
     * Scanning fills these arrays while the FOUND arrays keep the last complete sweep, so ranking
     * never sees a half-finished sweep.
     */
    private static int nextCount;

    /** What the last complete sweep found. Re-ranked every tick; only the scan is paced. */
    private static final int[] FOUND_X = new int[FOUND_MAX];
    private static final int[] FOUND_Y = new int[FOUND_MAX];
    private static final int[] FOUND_Z = new int[FOUND_MAX];
    private static final int[] FOUND_LIGHT = new int[FOUND_MAX];
    private static int foundCount;

    /** Next sweep index to scan (0..SWEEP). */
    private static int cursor;
    private static int centreX;
    private static int centreY;
    private static int centreZ;

    /** The published result: sources nearest the camera this tick (parallel arrays). */
    private static final int[] SLOT_X = new int[CAPACITY];
    private static final int[] SLOT_Y = new int[CAPACITY];
    private static final int[] SLOT_Z = new int[CAPACITY];
    private static final int[] SLOT_LIGHT = new int[CAPACITY];
    private static final double[] SLOT_DISTANCE = new double[CAPACITY];
    private static int count;

    /** Cached packed light per block state; cleared on logout. */
    private static final Map<BlockState, Integer> STATE_LIGHTS = new IdentityHashMap<>();
    /**
     * Lets a section's palette rule it out without visiting its blocks. It goes through lightOf,
     * so it also fills the cache.
     */
    private static final Predicate<BlockState> MAY_LIGHT = state -> lightOf(state) != 0;

    private ColouredBlockLights() {
    }

    public static void register(final IEventBus gameEventBus) {
        gameEventBus.addListener(ClientTickEvent.Post.class, event -> tick());
        gameEventBus.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                event -> clear());
    }

    /** Live view of the setting: off means nothing is published. */
    public static boolean enabled() {
        return RenderCompat.on(HorizonClientConfig.COLOURED_LIGHTS);
    }

    public static int count() {
        return count;
    }

    /** Source {@code slot}'s block position. */
    static int x(final int slot) {
        return SLOT_X[slot];
    }

    static int y(final int slot) {
        return SLOT_Y[slot];
    }

    static int z(final int slot) {
        return SLOT_Z[slot];
    }

    /** Source {@code slot}'s brightness (top byte) and colour packed together. */
    static int light(final int slot) {
        return SLOT_LIGHT[slot];
    }

    private static void clear() {
        // Resetting count unpublishes the slots. Their arrays keep old values, but readers must
        // stay below count().
        count = 0;
        foundCount = 0;
        nextCount = 0;
        cursor = 0;
        STATE_LIGHTS.clear();
    }

    private static void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        final Entity camera = minecraft.getCameraEntity();

        if (level == null || camera == null || !enabled()) {
            // Clears only while something is published, so an idle client does not clear every
            // tick.
            if (count != 0 || foundCount != 0) {
                clear();
            }
            return;
        }

        // The centre is latched at the start of each sweep, so all 75 sections belong to one
        // volume even if the camera moves mid-sweep.
        if (cursor == 0) {
            centreX = SectionPos.blockToSectionCoord(camera.getBlockX());
            centreY = SectionPos.blockToSectionCoord(camera.getBlockY());
            centreZ = SectionPos.blockToSectionCoord(camera.getBlockZ());
            nextCount = 0;
        }
        for (int scanned = 0; scanned < SECTIONS_PER_TICK && cursor < SWEEP; scanned++, cursor++) {
            // x varies fastest, then z, then y. Cursor 37 gives offsets (0, 0, 0), the camera's
            // own section.
            final int sectionX = centreX + cursor % SIDE - REACH_ACROSS;
            final int sectionZ = centreZ + cursor / SIDE % SIDE - REACH_ACROSS;
            final int sectionY = centreY + cursor / (SIDE * SIDE) - REACH_UP;
            scan(level, sectionX, sectionY, sectionZ);
        }
        if (cursor >= SWEEP) {
            publish();
            cursor = 0;
        }
        // Ranking runs every tick against the live camera position, even though the found set can
        // be up to 8 ticks old.
        keepNearest(camera.getX(), camera.getEyeY(), camera.getZ());
    }

    /** Add one loaded section's coloured sources (unloaded sections contribute nothing). */
    private static void scan(final ClientLevel level, final int sectionX, final int sectionY,
                             final int sectionZ) {
        // Sections outside the world's height range are skipped before getSection indexes into the
        // chunk.
        if (sectionY < level.getMinSectionY() || sectionY > level.getMaxSectionY()) {
            return;
        }
        // The false argument means an unloaded chunk is not loaded or generated; the call returns
        // null and the section is skipped.
        final LevelChunk chunk = level.getChunkSource().getChunk(sectionX, sectionZ, ChunkStatus.FULL, false);
        if (chunk == null) {
            return;
        }
        final LevelChunkSection section = chunk.getSection(level.getSectionIndexFromSectionY(sectionY));
        if (section.hasOnlyAir() || !section.maybeHas(MAY_LIGHT)) {
            return;
        }
        final int baseX = SectionPos.sectionToBlockCoord(sectionX);
        final int baseY = SectionPos.sectionToBlockCoord(sectionY);
        final int baseZ = SectionPos.sectionToBlockCoord(sectionZ);
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    final int light = lightOf(section.getBlockState(x, y, z));
                    // Past 512 sources, later finds in the sweep are dropped in scan order, not by
                    // distance.
                    if (light != 0 && nextCount < FOUND_MAX) {
                        NEXT_X[nextCount] = baseX + x;
                        NEXT_Y[nextCount] = baseY + y;
                        NEXT_Z[nextCount] = baseZ + z;
                        NEXT_LIGHT[nextCount] = light;
                        nextCount++;
                    }
                }
            }
        }
    }

    /** Promote the just-finished sweep to the set that is ranked every tick. */
    private static void publish() {
        // Only the first nextCount entries are copied. Older values beyond foundCount remain in
        // the arrays but are never read.
        System.arraycopy(NEXT_X, 0, FOUND_X, 0, nextCount);
        System.arraycopy(NEXT_Y, 0, FOUND_Y, 0, nextCount);
        System.arraycopy(NEXT_Z, 0, FOUND_Z, 0, nextCount);
        System.arraycopy(NEXT_LIGHT, 0, FOUND_LIGHT, 0, nextCount);
        foundCount = nextCount;
    }

    /** Rank the found sources against the camera's current position; the nearest {@link #CAPACITY} publish this tick. */
    private static void keepNearest(final double cx, final double cy, final double cz) {
        count = 0;
        for (int i = 0; i < foundCount; i++) {
            final double dx = FOUND_X[i] + 0.5 - cx;
            final double dy = FOUND_Y[i] + 0.5 - cy;
            final double dz = FOUND_Z[i] + 0.5 - cz;
            // Squared distance from the block's centre. It is only compared, so no square root is
            // needed.
            final double distance = dx * dx + dy * dy + dz * dz;
            int slot;
            if (count < CAPACITY) {
                slot = count++;
            } else {
                // Replace the farthest slot if this source is nearer.
                slot = 0;
                for (int s = 1; s < CAPACITY; s++) {
                    if (SLOT_DISTANCE[s] > SLOT_DISTANCE[slot]) {
                        slot = s;
                    }
                }
                // On a tie, the source already in the slot is kept.
                if (SLOT_DISTANCE[slot] <= distance) {
                    continue;
                }
            }
            SLOT_X[slot] = FOUND_X[i];
            SLOT_Y[slot] = FOUND_Y[i];
            SLOT_Z[slot] = FOUND_Z[i];
            SLOT_LIGHT[slot] = FOUND_LIGHT[i];
            SLOT_DISTANCE[slot] = distance;
        }
    }

    /** 0 = not a coloured source, otherwise the brightness and colour packed together. */
    private static int lightOf(final BlockState state) {
        // Lookups are by reference, not equals. Non-light states are cached as 0 too, so each
        // state is computed once.
        Integer known = STATE_LIGHTS.get(state);
        if (known == null) {
            known = computeLight(state);
            STATE_LIGHTS.put(state, known);
        }
        return known;
    }

    private static int computeLight(final BlockState state) {
        if (state.isAir()) {
            return 0;
        }
        final String name = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        final int colour = LightColours.of(name);
        if (!LightColours.tints(colour)) {
            return 0;
        }
        int level;
        try {
            // Emission is queried with an empty world at the origin, so light that depends on
            // position or neighbours is not seen. A block that throws counts as dark.
            level = state.getLightEmission(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        } catch (final RuntimeException unusual) {
            level = 0;
        }
        // Redstone block reports no emission but is given a glow here.
        if (level <= 0 && state.is(Blocks.REDSTONE_BLOCK)) {
            level = REDSTONE_BLOCK_GLOW;
        }
        if (level <= 0) {
            return 0;
        }
        // Brightness is capped at 15 and stored from bit 24 up. A result of 0 happens only when
        // there is no light, since level is at least 1 here.
        return Math.min(level, 15) << 24 | colour;
    }

}
