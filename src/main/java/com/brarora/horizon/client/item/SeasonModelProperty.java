/*
 * Exposes the current season as a select-style item model property, so item model definitions can
 * pick a model per season. register binds ID to TYPE when the registration event fires on the mod
 * bus. TYPE's map codec is a unit, so the property takes no configuration. get ignores the stack,
 * level, owner, seed and display context and returns whatever ClientGenesisTime reports, which may
 * be null.
 */
package com.brarora.horizon.client.item;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterSelectItemModelPropertyEvent;

import org.jspecify.annotations.Nullable;

/**
 * The selectable item model property behind {@code genesis_horizon:season}: picks a model by the
 * current season, as reported by {@link ClientGenesisTime}.
 */
public record SeasonModelProperty() implements SelectItemModelProperty<Season> {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("genesis_horizon", "season");

    /**
     * Case values in model JSON are decoded with Season.CODEC, the same codec valueCodec returns,
     * so written keys and runtime values use one format.
     */
    public static final SelectItemModelProperty.Type<SeasonModelProperty, Season> TYPE = SelectItemModelProperty.Type.create(
            MapCodec.unit(new SeasonModelProperty()), Season.CODEC);

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterSelectItemModelPropertyEvent.class, event -> event.register(ID, TYPE));
    }

    @Override
    public @Nullable Season get(ItemStack itemStack, @Nullable ClientLevel level, @Nullable LivingEntity owner,
            int seed, ItemDisplayContext displayContext) {
        return ClientGenesisTime.getSeason();
    }

    @Override
    public Codec<Season> valueCodec() {
        return Season.CODEC;
    }

    @Override
    public SelectItemModelProperty.Type<SeasonModelProperty, Season> type() {
        return TYPE;
    }
}
