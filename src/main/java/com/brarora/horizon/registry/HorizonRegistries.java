/*
 * Declares the mod's blocks, items, one world-gen feature and its particle types as deferred
 * holders in four registers under the genesis_horizon namespace. register attaches all four
 * registers to the mod event bus, and the holders resolve only after that and the game's registry
 * events, so register has to be called before any holder's get. It also maps ids from two older
 * namespaces onto current entries, so lookups of those ids resolve to them. It also adds items to
 * two creative tabs.
 */
package com.brarora.horizon.registry;

import com.brarora.horizon.block.IcicleBlock;
import com.brarora.horizon.block.PuddleBlock;
import com.brarora.horizon.block.SandLayerBlock;
import com.brarora.horizon.block.SeasonSensorBlock;
import com.brarora.horizon.item.BarometerItem;
import com.brarora.horizon.item.CalendarItem;
import com.brarora.horizon.item.GenesisDialItem;
import com.brarora.horizon.item.PocketWatchItem;
import com.brarora.horizon.item.ThermometerItem;
import com.brarora.horizon.worldgen.SnowUnderTreesFeature;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class HorizonRegistries {
    /**
     * BLOCKS and ITEMS use the specialised register types that offer registerBlock, registerItem
     * and registerSimpleBlockItem. All four registers share the namespace that prefixes every id
     * registered here.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("genesis_horizon");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("genesis_horizon");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "genesis_horizon");
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "genesis_horizon");

    /**
     * Each of the seventeen particle types passes true as the override-limiter flag of
     * SimpleParticleType and carries no extra data; its id is the given name, e.g.
     * genesis_horizon:mist.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MIST =
            PARTICLE_TYPES.register("mist", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAND_HAZE =
            PARTICLE_TYPES.register("sand_haze", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAND_GRAIN =
            PARTICLE_TYPES.register("sand_grain", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAND_CHIP =
            PARTICLE_TYPES.register("sand_chip", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TUMBLEWEED =
            PARTICLE_TYPES.register("tumbleweed", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RAIN_DROP =
            PARTICLE_TYPES.register("rain_drop", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RAIN_RIPPLE =
            PARTICLE_TYPES.register("rain_ripple", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HAIL_STONE =
            PARTICLE_TYPES.register("hail_stone", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOW_POWDER =
            PARTICLE_TYPES.register("snow_powder", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOW_CLUMP =
            PARTICLE_TYPES.register("snow_clump", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> POLLEN =
            PARTICLE_TYPES.register("pollen", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST_MOTE =
            PARTICLE_TYPES.register("dust_mote", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPORE =
            PARTICLE_TYPES.register("spore", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASH =
            PARTICLE_TYPES.register("ash", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOW_FLAKE =
            PARTICLE_TYPES.register("snow_flake", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOW_GUST =
            PARTICLE_TYPES.register("snow_gust", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_DRIFT =
            PARTICLE_TYPES.register("wind_drift", () -> new SimpleParticleType(true));

    /**
     * Both sand layers share residueProperties and differ only in map colour; registerBlock builds
     * the properties and hands them to the SandLayerBlock constructor.
     */
    public static final DeferredBlock<SandLayerBlock> SAND_LAYER = BLOCKS.registerBlock(
            "sand_layer", SandLayerBlock::new, properties -> residueProperties(properties, MapColor.SAND));
    public static final DeferredBlock<SandLayerBlock> RED_SAND_LAYER = BLOCKS.registerBlock(
            "red_sand_layer", SandLayerBlock::new, properties -> residueProperties(properties, MapColor.COLOR_ORANGE));
    /**
     * Puddles are overwritten when a block is placed into them, break almost instantly, drop
     * nothing, and are destroyed rather than moved by pistons. noOcclusion keeps neighbouring
     * faces rendered beside them.
     */
    public static final DeferredBlock<PuddleBlock> PUDDLE = BLOCKS.registerBlock(
            "puddle", PuddleBlock::new, properties -> properties.mapColor(MapColor.WATER)
                    .replaceable()
                    .strength(0.05F)
                    .sound(SoundType.WET_GRASS)
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Uses the same PuddleBlock class and settings as the puddle; only the map colour and sound
     * differ.
     */
    public static final DeferredBlock<PuddleBlock> GLAZE_ICE = BLOCKS.registerBlock(
            "glaze_ice", PuddleBlock::new, properties -> properties.mapColor(MapColor.ICE)
                    .replaceable()
                    .strength(0.05F)
                    .sound(SoundType.GLASS)
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * randomTicks is what makes the game call this block's random tick handler; without it the
     * icicle never receives random ticks. Unlike the puddle it is not replaceable.
     */
    public static final DeferredBlock<IcicleBlock> ICICLE = BLOCKS.registerBlock(
            "icicle", IcicleBlock::new, properties -> properties.mapColor(MapColor.ICE)
                    .strength(0.1F)
                    .sound(SoundType.GLASS)
                    .noLootTable()
                    .noOcclusion()
                    .randomTicks()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * This is the only block here without noLootTable, so it keeps the standard loot table lookup.
     * It is also the only block given an item, and nearby lava can set it on fire.
     */
    public static final DeferredBlock<SeasonSensorBlock> SEASON_SENSOR = BLOCKS.registerBlock(
            "season_sensor", SeasonSensorBlock::new, properties -> properties.mapColor(MapColor.WOOD)
                    .strength(0.2F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava());

    /**
     * registerSimpleBlockItem reuses the block's id, so the item is also named season_sensor and
     * places SEASON_SENSOR.
     */
    public static final DeferredItem<BlockItem> SEASON_SENSOR_ITEM =
            ITEMS.registerSimpleBlockItem(SEASON_SENSOR);
    /**
     * Every item registered with registerItem stacks to one; the dial is also marked rare, which
     * changes the colour of its name.
     */
    public static final DeferredItem<CalendarItem> CALENDAR = ITEMS.registerItem(
            "calendar", CalendarItem::new, properties -> properties.stacksTo(1));
    public static final DeferredItem<PocketWatchItem> POCKET_WATCH = ITEMS.registerItem(
            "pocket_watch", PocketWatchItem::new, properties -> properties.stacksTo(1));
    public static final DeferredItem<BarometerItem> BAROMETER = ITEMS.registerItem(
            "barometer", BarometerItem::new, properties -> properties.stacksTo(1));
    public static final DeferredItem<ThermometerItem> THERMOMETER = ITEMS.registerItem(
            "thermometer", ThermometerItem::new, properties -> properties.stacksTo(1));
    public static final DeferredItem<GenesisDialItem> GENESIS_DIAL = ITEMS.registerItem(
            "genesis_dial", GenesisDialItem::new, properties -> properties.stacksTo(1).rarity(Rarity.RARE));

    /**
     * The feature takes no configuration, so its codec is the empty NoneFeatureConfiguration one.
     */
    public static final DeferredHolder<Feature<?>, SnowUnderTreesFeature> SNOW_UNDER_TREES =
            FEATURES.register("snow_under_trees", () -> new SnowUnderTreesFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private HorizonRegistries() {
    }

    public static void register(IEventBus modEventBus) {
        // Adds the same six aliases for each old namespace, twelve in all: four block ids and two
        // item ids. No other ids are aliased, so glaze_ice, icicle and the remaining items have no
        // old-namespace mapping.
        for (String legacyNamespace : new String[]{"apocalypse_seasons", "genesis_seasons"}) {
            // getId works before registration completes because a deferred holder knows its id
            // from the moment it is created.
            BLOCKS.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "sand_layer"), SAND_LAYER.getId());
            BLOCKS.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "red_sand_layer"), RED_SAND_LAYER.getId());
            BLOCKS.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "puddle"), PUDDLE.getId());
            BLOCKS.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "season_sensor"), SEASON_SENSOR.getId());
            ITEMS.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "calendar"), CALENDAR.getId());
            ITEMS.addAlias(Identifier.fromNamespaceAndPath(legacyNamespace, "season_sensor"), SEASON_SENSOR_ITEM.getId());
        }
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        // Tab keys are compared by identity, which holds because resource keys are interned. Items
        // appear in the tools tab in the order they are accepted here.
        modEventBus.addListener(BuildCreativeModeTabContentsEvent.class, event -> {
            if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
                event.accept(CALENDAR);
                event.accept(POCKET_WATCH);
                event.accept(BAROMETER);
                event.accept(THERMOMETER);
                event.accept(GENESIS_DIAL);
            } else if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
                event.accept(SEASON_SENSOR_ITEM);
            }
        });
        FEATURES.register(modEventBus);
        PARTICLE_TYPES.register(modEventBus);
    }

    /**
     * Shared by both sand layers: replaceable, quick to break, sand-sounding, lootless and broken
     * by pistons. isViewBlocking reads SnowLayerBlock.LAYERS, so the block state must have that
     * property or getValue throws. It blocks vision only when the layer is full: 7 layers gives
     * false and 8 gives true.
     */
    private static BlockBehaviour.Properties residueProperties(BlockBehaviour.Properties properties, MapColor color) {
        return properties.mapColor(color)
                .replaceable()
                .strength(0.1F)
                .sound(SoundType.SAND)
                .noLootTable()
                .pushReaction(PushReaction.DESTROY)
                .isViewBlocking((state, level, pos) -> state.getValue(SnowLayerBlock.LAYERS) >= 8);
    }
}
