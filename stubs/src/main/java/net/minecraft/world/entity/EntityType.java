/*
 * Registers a fixed list of types with factory, category and size; unlike the game, each mob type
 * builds a plain Mob and arrow builds AbstractArrow instead of their own classes.
 */
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's EntityType: a factory with a mob category and a size. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<AbstractArrow> ARROW = register("arrow", AbstractArrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Mob> CHICKEN = register("chicken", Mob::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<Mob> BAT = register("bat", Mob::new, MobCategory.AMBIENT, 0.5F, 0.9F);
    public static final EntityType<Mob> BLAZE = register("blaze", Mob::new, MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", Mob::new, MobCategory.MONSTER, 0.52F, 0.52F);
    public static final EntityType<Mob> GLOW_SQUID = register("glow_squid", Mob::new, MobCategory.UNDERGROUND_WATER_CREATURE, 0.8F, 0.8F);

    private final @Nullable EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    private EntityType(@Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, MobCategory category,
            float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name),
                new EntityType<>(factory, category, width, height));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /**
     * Unlike the game, there is no feature-flag check before the factory runs.
     */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
