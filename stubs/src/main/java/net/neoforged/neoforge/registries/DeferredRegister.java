package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/** Stand-in for NeoForge's DeferredRegister: collects entries and registers them when RegisterEvent for its registry is posted. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Function<Identifier, ? extends I> factory) {
        void register(RegisterEvent event, ResourceKey<? extends Registry<T>> registryKey) {
            holder.bind(event.register(registryKey, holder.getId(), () -> factory.apply(holder.getId())));
        }
    }

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, id -> supplier.get());
    }

    /**
     * Accepts a repeated name and calls made after RegisterEvent fired; NeoForge throws
     * IllegalArgumentException for a duplicate name and IllegalStateException for a late
     * registration.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> factory) {
        DeferredHolder<T, I> holder = createHolder(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
        return DeferredHolder.create(registryKey, id);
    }

    /**
     * A second call adds another listener that registers every entry again; NeoForge throws
     * IllegalStateException when a register is put on a bus twice.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(registryKey)) entries.forEach(entry -> entry.register(event, registryKey));
        });
    }

    /** For old ids in saves; this world has no saves of older versions, so there is nothing to keep. */
    public void addAlias(Identifier from, Identifier to) {
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @SuppressWarnings("unchecked")
        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                                                                UnaryOperator<BlockBehaviour.Properties> properties) {
            return (DeferredBlock<B>) this.<B>register(name, id -> factory.apply(
                    properties.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)))));
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceKey<? extends Registry<Block>> registryKey, Identifier id) {
            return (DeferredHolder<Block, I>) new DeferredBlock<>(ResourceKey.create(registryKey, id));
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                                                             UnaryOperator<Item.Properties> properties) {
            return (DeferredItem<I>) this.<I>register(name, id -> factory.apply(
                    properties.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)))));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ? extends Block> block) {
            return registerItem(block.getId().getPath(), properties -> new BlockItem(block.get(), properties),
                    Item.Properties::useBlockDescriptionPrefix);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <I extends Item> DeferredHolder<Item, I> createHolder(ResourceKey<? extends Registry<Item>> registryKey, Identifier id) {
            return (DeferredHolder<Item, I>) new DeferredItem<>(ResourceKey.create(registryKey, id));
        }
    }
}
