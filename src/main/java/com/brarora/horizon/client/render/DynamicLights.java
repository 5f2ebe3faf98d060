package com.brarora.horizon.client.render;

import com.brarora.horizon.client.HorizonClientConfig;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Entity-borne light sources.
 *
 * <p>Each client tick this tracker collects the nearest emitters around the
 * camera (held items, dropped items, burning entities and a few glowing
 * mobs) and keeps up to the configured number of them. Once per frame they
 * are written, together with the placed coloured block lights, into a small
 * uniform buffer for the shaders.
 */
public final class DynamicLights {

    /** Maximum number of entity lights. */
    public static final int CAPACITY = 16;

    /**
     * 32 light slots, each with a position vec4 and a colour vec4 of 16 bytes: 32 × 2 × 16 = 1024,
     * which is SIZE.
     */
    private static final int SLOTS = 32;

    /** Four blocks of sixteen vec4s: entity positions, block positions, entity colours, block colours. */
    static final int SIZE = 1024;

    /** Entities beyond this distance from the camera are ignored. */
    private static final double SEARCH = 40.0;

    // Slots refreshed in place every tick.
    private static final Entity[] ENTITIES = new Entity[CAPACITY];
    /** Light level of the term, 0..15. */
    private static final float[] LEVEL = new float[CAPACITY];
    /**
     * Colour channels in 0..1, unpacked from the packed rgb bytes in offer.
     */
    private static final float[] RED = new float[CAPACITY];
    private static final float[] GREEN = new float[CAPACITY];
    private static final float[] BLUE = new float[CAPACITY];
    /** Where the light sits relative to the entity: hand / drop / body. */
    private static final byte[] KIND = new byte[CAPACITY];

    /** Squared distance from the camera, also the offer's sort key. */
    private static final double[] DISTANCE = new double[CAPACITY];
    /**
     * Number of filled slots; only slots below it are read, and the rest keep stale values.
     */
    private static int count;

    /** Where on the entity the light is emitted from. */
    private static final byte HELD = 0;
    private static final byte DROPPED = 1;
    private static final byte BODY = 2;

    /**
     * Emitted light per item, packed as {@code level << 24 | rgb}, computed
     * on first lookup and cached by identity.
     */
    private static final Map<Item, Integer> ITEM_LIGHTS =
            new IdentityHashMap<>();

    /**
     * Created lazily on the first write and kept for the rest of the session.
     */
    @Nullable private static MappableRingBuffer ring;

    private DynamicLights() {
    }

    /**
     * Gathering runs after every client tick. Logging out clears the slots so entities from the
     * old level are not held.
     */
    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener(
                ClientTickEvent.Post.class, event -> gather());
        gameEventBus.addListener(
                ClientPlayerNetworkEvent.LoggingOut.class,
                event -> clear());
    }

    public static boolean enabled() {
        return RenderCompat.on(HorizonClientConfig.DYNAMIC_LIGHTS);
    }

    /** Live term count, for the debug readout. */
    public static int count() {
        // Counts filled slots, including slots still pointing at entities removed since the last
        // tick.
        return count;
    }

    /**
     * The configured quality, or {@link DynamicLightQuality#BALANCED} while
     * the config has not loaded yet.
     *
     * <p>Reading the value before the config is loaded throws
     * {@code IllegalStateException}, so the tracker degrades instead of
     * crashing.
     */
    public static DynamicLightQuality quality() {
        try {
            return HorizonClientConfig.DYNAMIC_LIGHTS_QUALITY.get();
        } catch (IllegalStateException notLoadedYet) {
            return DynamicLightQuality.BALANCED;
        }
    }

    /**
     * Only the entity references are nulled; the other arrays are left as they are because nothing
     * reads past count.
     */
    private static void clear() {
        for (int i = 0; i < CAPACITY; i++) {
            ENTITIES[i] = null;
        }
        count = 0;
    }

    private static void gather() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        // With no level, no camera or the feature off, the slots are cleared once and then left
        // empty.
        if (level == null || camera == null || !enabled()) {
            if (count != 0) {
                clear();
            }
            return;
        }

        // The set is rebuilt from scratch every tick, so a light vanishes the tick its source
        // stops emitting.
        clear();
        // Slots run up to limit - 1, so limit must not exceed CAPACITY or offer writes past the
        // arrays.
        final int limit = quality().maxLights();
        double cx = camera.getX();
        double cy = camera.getY();
        double cz = camera.getZ();
        // 40 × 40 = 1600. Squared distances are compared so no square root is taken per entity.
        double searchSquared = SEARCH * SEARCH;

        for (Entity entity : level.entitiesForRendering()) {
            double dx = entity.getX() - cx;
            double dy = entity.getY() - cy;
            double dz = entity.getZ() - cz;
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance > searchSquared) {
                continue;
            }
            int light = 0;
            byte kind = HELD;
            if (entity instanceof LivingEntity living) {
                // The brighter of the two held items.
                light = brighter(itemLight(living.getMainHandItem()),
                        itemLight(living.getOffhandItem()));
            } else if (entity instanceof ItemEntity item) {
                light = itemLight(item.getItem());
                kind = DROPPED;
            }
            // A burning entity or a glowing mob wins if it is brighter than
            // what it carries.
            int body = bodyLight(entity);
            // Only the level bytes are compared. On a tie the carried item keeps the slot, because
            // the test is strict.
            if ((body >>> 24) > (light >>> 24)) {
                light = body;
                kind = BODY;
            }
            // Zero means no emitter, since pack never returns zero for a positive level.
            if (light == 0) {
                continue;
            }
            offer(entity, light, kind, distance, limit);
        }
    }

    /** Keeps the {@code limit} nearest emitters. */
    private static void offer(Entity entity, int light, byte kind,
                              double distance, int limit) {
        // Keep the nearest emitters, not the first ones the scan reached.
        int slot;
        // Until the limit is reached every emitter takes the next free slot, whatever its
        // distance.
        if (count < limit) {
            slot = count++;
        } else {
            // Replace the farthest held term, but only if this one is nearer.
            slot = 0;
            // Linear scan for the farthest slot, at most limit steps per offer once full.
            for (int i = 1; i < count; i++) {
                if (DISTANCE[i] > DISTANCE[slot]) {
                    slot = i;
                }
            }
            // An emitter at the same distance as the farthest one does not displace it.
            if (DISTANCE[slot] <= distance) {
                return;
            }
        }
        ENTITIES[slot] = entity;
        KIND[slot] = kind;
        DISTANCE[slot] = distance;
        // The top byte is 1..15, because pack clamps the level.
        LEVEL[slot] = light >>> 24;
        RED[slot] = ((light >> 16) & 0xFF) / 255F;
        GREEN[slot] = ((light >> 8) & 0xFF) / 255F;
        BLUE[slot] = (light & 0xFF) / 255F;
    }

    private static int brighter(int first, int second) {
        // On equal levels the first argument wins, so the main hand beats the off hand.
        return (first >>> 24) >= (second >>> 24) ? first : second;
    }

    /**
     * What a lit body emits, packed as {@code level << 24 | rgb} like a held
     * item; 0 if it is not burning and not a glowing mob.
     *
     * <p>Fire emits level twelve in a warm orange.
     */
    private static int bodyLight(Entity entity) {
        // Fire is tested first, so a burning blaze or magma cube uses the fire colour and level.
        if (entity.displayFireAnimation()) {
            return pack(12, 0xFF8C40);
        }
        EntityType<?> type = entity.getType();
        if (type == EntityType.BLAZE) {
            return pack(12, 0xFF9A40);
        }
        if (type == EntityType.MAGMA_CUBE) {
            // Dimmer than flame.
            return pack(8, 0xFF7A30);
        }
        if (type == EntityType.GLOW_SQUID) {
            return pack(8, 0x60E8D0);
        }
        return 0;
    }

    /**
     * The light a stack emits in the hand, packed as {@code level << 24 | rgb};
     * 0 if it emits none.
     *
     * <p>A few items get fixed levels; block items use the emission of the
     * block they place.
     */
    static int itemLight(ItemStack stack) {
        // Empty stacks return before the cache, so they add no entry.
        if (stack.isEmpty()) {
            return 0;
        }
        Item item = stack.getItem();
        // Entries are never evicted. Zero results are cached too, so non-emitting items are
        // computed only once.
        Integer known = ITEM_LIGHTS.get(item);
        if (known == null) {
            known = computeItemLight(item);
            ITEM_LIGHTS.put(item, known);
        }
        return known;
    }

    private static int computeItemLight(Item item) {
        // The registry path only selects the colour; the level comes from the checks below.
        String name = BuiltInRegistries.ITEM
                .getKey(item).getPath();
        int level;
        // Items that emit without a block form to ask.
        if (item == Items.LAVA_BUCKET) {
            level = 15;
        } else if (item == Items.GLOW_BERRIES) {
            level = 12;
        } else if (item == Items.NETHER_STAR) {
            level = 12;
        } else if (item == Items.BLAZE_ROD
                || item == Items.FIRE_CHARGE) {
            level = 10;
        } else if (item == Items.GLOWSTONE_DUST
                || item == Items.MAGMA_CREAM
                || item == Items.BLAZE_POWDER
                || item == Items.GLOW_INK_SAC) {
            level = 7;
        } else if (item instanceof BlockItem blockItem) {
            // Read the emission of the block the item places, queried
            // statically. A block that fails the query simply emits nothing.
            try {
                // The state is queried against an empty getter at the origin, so emission that
                // depends on position or neighbours reads as the default.
                level = blockItem.getBlock().defaultBlockState().getLightEmission(
                        EmptyBlockGetter.INSTANCE,
                        BlockPos.ZERO);
            } catch (RuntimeException unusual) {
                level = 0;
            }
        } else {
            level = 0;
        }
        // A non-positive level yields 0 with no colour. Otherwise, for example, level 15 with
        // 0xFF8C40 packs to 0x0FFF8C40.
        return level <= 0 ? 0 : pack(level, LightColours.of(name));
    }

    private static int pack(int level, int rgb) {
        // Capping at 15 keeps the level in the top byte, and the mask keeps rgb out of it.
        return Math.min(level, 15) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Writes the current entity lights and the placed block lights into the
     * ring's current buffer and returns it.
     */
    static GpuBuffer write(Vec3 camera, float partial, boolean firstPerson,
                           Entity cameraEntity, int placed) {
        MappableRingBuffer buffers = ring;
        if (buffers == null) {
            buffers = new MappableRingBuffer(
                    () -> "Genesis dynamic lights",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, SIZE);
            ring = buffers;
        }
        GpuBuffer target = buffers.currentBuffer();
        // Mapped for writing only. The try closes the view before the buffer is returned for
        // binding.
        try (GpuBuffer.MappedView mapped = RenderSystem.getDevice()
                .createCommandEncoder()
                .mapBuffer(target, false, true)) {
            Std140Builder builder = Std140Builder.intoBuffer(mapped.data());
            for (int i = 0; i < CAPACITY; i++) {
                // A null slot below count is treated like an empty one.
                Entity entity = i < count ? ENTITIES[i] : null;
                if (entity == null) {
                    // Level zero, far below the camera: emits nothing.
                    builder.putVec4(0F, -10_000F, 0F, 0F);
                    continue;
                }
                // Only the camera entity's own held light is pinned, and only in first person. Its
                // dropped items and body light still use world positions.
                if (KIND[i] == HELD && entity == cameraEntity && firstPerson) {
                    // In first person the held light sits just below the
                    // camera.
                    builder.putVec4(0F, -0.2F, 0F, LEVEL[i]);
                    continue;
                }
                // Interpolate the position so the glow does not stutter
                // between ticks.
                double x = Mth.lerp(
                        partial, entity.xo, entity.getX());
                double y = Mth.lerp(
                        partial, entity.yo, entity.getY());
                double z = Mth.lerp(
                        partial, entity.zo, entity.getZ());
                // Held lights sit near the hands, dropped items low, and the
                // body lights at its middle.
                double offset = switch (KIND[i]) {
                    case DROPPED -> 0.3;
                    case BODY -> entity.getBbHeight() * 0.5;
                    // HELD falls through here, at 72% of the eye height.
                    default -> entity.getEyeHeight() * 0.72;
                };
                // Positions are camera-relative, so the float values stay small at large world
                // coordinates.
                builder.putVec4((float) (x - camera.x),
                        (float) (y + offset - camera.y),
                        (float) (z - camera.z), LEVEL[i]);
            }
            // Block lights follow, at block centres relative to the camera.
            for (int i = 0; i < CAPACITY; i++) {
                // Block lights past CAPACITY are never written, whatever placed is.
                if (i >= placed) {
                    builder.putVec4(0F, -10_000F, 0F, 0F);
                    continue;
                }
                builder.putVec4(
                        (float) (ColouredBlockLights.x(i) + 0.5 - camera.x),
                        (float) (ColouredBlockLights.y(i) + 0.5 - camera.y),
                        (float) (ColouredBlockLights.z(i) + 0.5 - camera.z),
                        ColouredBlockLights.light(i) >>> 24);
            }
            // Entity light colours, in the same slot order.
            for (int i = 0; i < CAPACITY; i++) {
                if (i < count && ENTITIES[i] != null) {
                    // Always 1 here, so the alpha channel is constant.
                    float flicker = 1F;
                    builder.putVec4(RED[i], GREEN[i], BLUE[i], flicker);
                } else {
                    builder.putVec4(0F, 0F, 0F, 0F);
                }
            }
            // Block light colours.
            for (int i = 0; i < CAPACITY; i++) {
                if (i >= placed) {
                    builder.putVec4(0F, 0F, 0F, 0F);
                    continue;
                }
                int light = ColouredBlockLights.light(i);
                builder.putVec4(((light >> 16) & 0xFF) / 255F,
                        ((light >> 8) & 0xFF) / 255F,
                        (light & 0xFF) / 255F, 1F);
            }
        }
        // The same buffer stays current until rotate is called.
        return target;
    }

    /** Advances the ring buffer. */
    static void rotate() {
        // Before the first write there is no ring, so rotating does nothing.
        MappableRingBuffer buffers = ring;
        if (buffers != null) {
            buffers.rotate();
        }
    }
}
