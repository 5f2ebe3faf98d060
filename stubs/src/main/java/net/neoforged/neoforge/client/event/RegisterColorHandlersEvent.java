package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterColorHandlersEvent. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** Tint sources go into the given BlockColors. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private final BlockColors colors;

        public BlockTintSources(BlockColors colors) {
            this.colors = colors;
        }

        public BlockColors getBlockColors() {
            return colors;
        }

        public void register(List<BlockTintSource> sources, Block... blocks) {
            colors.register(sources, blocks);
        }
    }

    /** Resolvers go into BiomeColors.RESOLVERS. */
    public static class ColorResolvers extends RegisterColorHandlersEvent {
        public void register(ColorResolver resolver) {
            if (!BiomeColors.RESOLVERS.contains(resolver)) BiomeColors.RESOLVERS.add(resolver);
        }
    }
}
