package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Items: the vanilla items genesis_horizon, its core and the host use. */
public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", BoneMealItem::new, new Item.Properties());
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item CARROT = block("carrot", Blocks.CARROTS);
    public static final Item POTATO = block("potato", Blocks.POTATOES);
    public static final Item BEETROOT_SEEDS = block("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item MELON_SEEDS = block("melon_seeds", Blocks.MELON_STEM);
    public static final Item PUMPKIN_SEEDS = block("pumpkin_seeds", Blocks.PUMPKIN_STEM);
    public static final Item OAK_SAPLING = block("oak_sapling", Blocks.OAK_SAPLING);
    public static final Item TORCH = block("torch", Blocks.TORCH);
    public static final Item NETHER_STAR = register("nether_star", Item::new, new Item.Properties());
    public static final Item MAGMA_CREAM = register("magma_cream", Item::new, new Item.Properties());
    /**
     * Lava bucket, glow ink sac, glow berries and fire charge are plain items here, so using them
     * does nothing, while in Minecraft they pour lava, make sign text glow, plant cave vines and
     * light fires.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", Item::new, new Item.Properties());
    public static final Item GLOW_BERRIES = register("glow_berries", Item::new, new Item.Properties());
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", Item::new, new Item.Properties());
    public static final Item FIRE_CHARGE = register("fire_charge", Item::new, new Item.Properties());
    public static final Item BLAZE_ROD = register("blaze_rod", Item::new, new Item.Properties());
    public static final Item BLAZE_POWDER = register("blaze_powder", Item::new, new Item.Properties());

    private Items() {
    }

    private static Item block(String name, Block block) {
        return register(name, properties -> new BlockItem(block, properties), new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
