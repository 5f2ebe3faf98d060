package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's Item: only what genesis_horizon and its core call. */
public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final @Nullable ResourceKey<Item> id;
    private final String descriptionPrefix;

    public Item(Properties properties) {
        this.id = properties.id;
        this.descriptionPrefix = properties.blockDescriptionPrefix ? "block" : "item";
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return Util.makeDescriptionId(descriptionPrefix, id());
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return String.valueOf(id());
    }

    private Identifier id() {
        // With no id set, the name comes from a registry lookup, while Minecraft's Item needs
        // Properties with an id and throws when constructed without one.
        return id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
    }

    /** Stack size and rarity are taken and not kept: nothing here reads them. */
    public static class Properties {
        @Nullable ResourceKey<Item> id;
        boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }
    }
}
