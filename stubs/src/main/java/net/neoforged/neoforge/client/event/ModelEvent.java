package net.neoforged.neoforge.client.event;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's ModelEvent. */
public abstract class ModelEvent extends Event {
    /** Posted after baking; listeners may replace models in the result's map. */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final ModelBakery.BakingResult result;
        private final Function<Identifier, TextureAtlasSprite> textures;

        public ModifyBakingResult(ModelBakery.BakingResult result, Function<Identifier, TextureAtlasSprite> textures) {
            this.result = result;
            this.textures = textures;
        }

        public ModelBakery.BakingResult getBakingResult() {
            return result;
        }

        public Function<Identifier, TextureAtlasSprite> getTextureGetter() {
            return textures;
        }
    }
}
