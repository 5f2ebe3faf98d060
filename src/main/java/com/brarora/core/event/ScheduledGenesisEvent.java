package com.brarora.core.event;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/** An event waiting in the schedule: its type, the Genesis tick it is due at, and its data. */
public record ScheduledGenesisEvent(Identifier type, long targetTick, CompoundTag data) {
    public static final Codec<ScheduledGenesisEvent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("type").forGetter(ScheduledGenesisEvent::type),
            Codec.LONG.fieldOf("tick").forGetter(ScheduledGenesisEvent::targetTick),
            CompoundTag.CODEC.optionalFieldOf("data", new CompoundTag()).forGetter(ScheduledGenesisEvent::data))
            .apply(instance, ScheduledGenesisEvent::new));
}
