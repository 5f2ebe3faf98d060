package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSources;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterSpriteSourcesEvent: adds sprite source types to SpriteSources.TYPES. */
public class RegisterSpriteSourcesEvent extends Event implements IModBusEvent {
    public void register(Identifier id, MapCodec<? extends SpriteSource> codec) {
        SpriteSources.TYPES.put(id, codec);
    }
}
