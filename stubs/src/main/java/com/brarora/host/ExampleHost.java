/*
 * Unlike the game, where the client and the integrated server each loop on their own thread,
 * everything here, from loading through every tick, runs on the thread that calls boot and run,
 * and time moves only when a line asks for it.
 */
package com.brarora.host;

import com.brarora.core.GenesisCore;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.GenesisHorizonClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterCustomEnvironmentEffectRendererEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RegisterSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapLoader;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import static net.minecraft.server.packs.resources.ClasspathResourceManager.ASSETS;
import static net.minecraft.server.packs.resources.ClasspathResourceManager.DATA;

/**
 * The example host: does the game's part for genesis_horizon (the loader, one server with one operator and its
 * client) and forwards typed lines to it. {@link #boot()} starts it once per JVM; {@link #run(String)} handles one
 * line and returns what was printed. Each input (all but tick, frame and quit) is followed by one game tick.
 */
public final class ExampleHost {
    private static ExampleHost instance;

    private final List<ModContainer> mods;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Commands clientCommands = new Commands();

    public static void main(String[] args) throws IOException {
        ExampleHost host = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
            try {
                String out = host.run(line == null ? "quit" : line);
                if (!out.isEmpty()) System.out.println(out);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                System.out.println("Missing arguments: " + line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } while (line != null && !line.strip().equals("quit"));
    }

    public static synchronized ExampleHost boot() {
        if (instance == null) instance = new ExampleHost();
        return instance;
    }

    private ExampleHost() {
        Bootstrap.bootStrap();
        IEventBus coreBus = BusBuilder.builder().build();
        IEventBus bus = BusBuilder.builder().build();
        ModContainer core = new ModContainer("genesis_core", "Genesis Core", coreBus);
        new GenesisCore(coreBus, core);
        ModContainer horizon = new ModContainer(GenesisHorizon.MOD_ID, "Genesis Horizon", bus);
        new GenesisHorizon(bus, horizon);
        new GenesisHorizonClient(bus, horizon);
        mods = List.of(core, horizon);

        BuiltInRegistries.REGISTRY.forEach(registry -> post(new RegisterEvent(registry)));
        post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES));
        post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.REDSTONE_BLOCKS));
        RegisterDataMapTypesEvent dataMaps = post(new RegisterDataMapTypesEvent());
        post(new RegisterPayloadHandlersEvent());
        DataPackRegistryEvent.NewRegistry dataPackRegistries = post(new DataPackRegistryEvent.NewRegistry());
        for (ModContainer mod : mods) {
            for (ModConfig config : mod.getConfigs()) {
                config.load();
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }

        BuiltInRegistries.REGISTRY.forEach(registry -> TagLoader.loadAndBind(DATA, registry));
        post(new RegisterGuiLayersEvent());
        post(new RegisterDebugEntriesEvent());
        post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        post(new RegisterSpriteSourcesEvent());
        minecraft.getTextureManager().loadAtlases(ASSETS);
        minecraft.particleEngine.reloadSprites(ASSETS, minecraft.getTextureManager().getAtlas(TextureAtlas.LOCATION_PARTICLES));
        post(new RegisterColorHandlersEvent.BlockTintSources(minecraft.getBlockColors()));
        post(new RegisterColorHandlersEvent.ColorResolvers());
        post(new RegisterRenderPipelinesEvent());
        post(new RegisterCustomEnvironmentEffectRendererEvent());
        post(new RegisterSelectItemModelPropertyEvent());
        for (PreparableReloadListener listener : post(new AddClientReloadListenersEvent()).getListeners().values()) {
            // Preparation and application both run inline on this thread, where the game hands the
            // preparation step to background executors.
            listener.reload(new PreparableReloadListener.SharedState(ASSETS), Runnable::run, CompletableFuture::completedFuture, Runnable::run).join();
        }
        TextureAtlas blocks = minecraft.getTextureManager().getAtlas(TextureAtlas.LOCATION_BLOCKS);
        ModelBakery.BakingResult baked = ModelBakery.bakeBlocks(blocks);
        post(new ModelEvent.ModifyBakingResult(baked, blocks::getSprite));
        minecraft.levelRenderer.setBlockModels(baked.blockStateModels());

        RegistryAccess registries = new RegistryAccess();
        Biomes.bootstrap(registries.add(new MappedRegistry<>(Registries.BIOME)));
        TagLoader.loadAndBind(DATA, registries.lookupOrThrow(Registries.BIOME));
        dataPackRegistries.getRegistries().forEach(registry -> load(registries, registry));
        DataMapLoader.load(DATA, registries, dataMaps.getTypes());

        server = new MinecraftServer(registries, FMLPaths.GAMEDIR.get().resolve("world"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = new ServerPlayer(server, server.overworld());
        player.setPermissions(PermissionSet.OWNER);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        minecraft.level = new ClientLevel(server.overworld());
        minecraft.player = new LocalPlayer(minecraft.level);
        follow();
        NetworkRegistry.setClient(player, minecraft.player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands.getDispatcher()));
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Posts a mod-bus event on every mod's bus, as the loader does. */
    private <E extends Event> E post(E event) {
        mods.forEach(mod -> mod.getEventBus().post(event));
        return event;
    }

    private static <T> void load(RegistryAccess registries, DataPackRegistryEvent.DataPackRegistry<T> registry) {
        RegistryDataLoader.load(DATA, registries, registry.key(), registry.codec());
    }

    /** Handles one typed line and returns the text printed meanwhile (feedback, messages, a frame's text). */
    public String run(String line) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Screen before = minecraft.screen;
            handle(line.strip());
            if (minecraft.screen != before) {
                System.out.println(minecraft.screen == null ? "[screen closed]" : "[screen] " + minecraft.screen.getTitle().getString());
            }
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8).stripTrailing();
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "frame" -> minecraft.frame().texts().forEach(System.out::println);
            case "quit" -> quit();
            default -> {
                input(words, line);
                tick(1);
            }
        }
    }

    private void input(String[] words, String line) {
        switch (words[0]) {
            case "use" -> use(find(BuiltInRegistries.ITEM, words[1]));
            case "useon" -> player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos(words, 1)), Direction.UP, pos(words, 1), false));
            case "place" -> server.overworld().setBlock(pos(words, 2), find(BuiltInRegistries.BLOCK, words[1]).defaultBlockState(), 3);
            case "click" -> minecraft.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "key" -> minecraft.key(words[1]);
            case "type" -> minecraft.type(line.substring(4).strip());
            case "scroll" -> minecraft.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "tooltip" -> new ItemStack(find(BuiltInRegistries.ITEM, words[1])).getTooltipLines(TooltipFlag.NORMAL)
                    .forEach(text -> System.out.println(text.getString()));
            case "model" -> System.out.println(model(new ItemStack(find(BuiltInRegistries.ITEM, words[1]))));
            case "block" -> {
                BlockPos at = pos(words, 1);
                BlockState state = server.overworld().getBlockState(at);
                System.out.println(state + ", signal " + state.getSignal(server.overworld(), at, Direction.UP));
            }
            case "walk" -> player.setPos(Integer.parseInt(words[1]) + 0.5, Integer.parseInt(words[2]), Integer.parseInt(words[3]) + 0.5);
            case "deop" -> player.setPermissions(PermissionSet.NONE);
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown input: " + line);
                command(line.substring(1));
            }
        }
    }

    /** Client commands first (when the client dispatcher reads the whole line), then the server's. */
    private void command(String command) {
        CommandSourceStack client = new CommandSourceStack(message -> System.out.println(message.getString()),
                minecraft.player.position(), null, minecraft.player.permissions(), null, minecraft.player);
        var parse = clientCommands.getDispatcher().parse(command, client);
        if (!parse.getReader().canRead() && parse.getContext().getCommand() != null) {
            clientCommands.performPrefixedCommand(client, command);
        } else {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        }
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // One server tick per call with no wait between ticks, where the game's server keeps
            // twenty ticks a second on its own.
            server.tickServer(() -> true);
            follow();
            minecraft.tick();
        }
    }

    /** The client's player stands where the server's is, with the permissions and game mode the server sent. */
    private void follow() {
        minecraft.player.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        minecraft.player.setPermissions(player.permissions());
        minecraft.player.setGameMode(player.gameMode.getGameModeForPlayer());
    }

    /** A right click in the air with the item in hand: the client uses it, then the server. */
    private void use(Item item) {
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        minecraft.player.getMainHandItem().use(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND);
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** The model id the item's definition (assets/<ns>/items/<item>.json) picks now. */
    private String model(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json");
        return model(ASSETS.getResource(file).orElseThrow(() -> new IllegalArgumentException("No item definition: " + id))
                .readJson().getAsJsonObject().getAsJsonObject("model"), stack);
    }

    /** A plain model's id, or for a select the model of the case its property's value matches (else the fallback). */
    private String model(JsonObject model, ItemStack stack) {
        if (!model.has("property")) return model.get("model").getAsString();
        SelectItemModelProperty.Type<?, ?> type = SelectItemModelProperties.ID_MAPPER.get(Identifier.parse(model.get("property").getAsString()));
        Object value = type.codec().decode(JsonOps.INSTANCE, model.asMap()).getOrThrow(IllegalStateException::new)
                .get(stack, minecraft.level, minecraft.player, 0, ItemDisplayContext.GUI);
        for (JsonElement when : model.getAsJsonArray("cases")) {
            if (type.valueCodec().parse(JsonOps.INSTANCE, when.getAsJsonObject().get("when")).result().equals(Optional.ofNullable(value))) {
                return model(when.getAsJsonObject().getAsJsonObject("model"), stack);
            }
        }
        return model(model.getAsJsonObject("fallback"), stack);
    }

    private void quit() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveEverything();
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** An entry by id; a bare name is looked up in genesis_horizon, then minecraft. */
    private static <T> T find(Registry<T> registry, String name) {
        // A name with no namespace tries genesis_horizon first, unlike the game's identifier
        // parsing, which reads such a name as minecraft.
        T value = registry.getValue(Identifier.tryParse(name.contains(":") ? name : GenesisHorizon.MOD_ID + ":" + name));
        if (value == null && !name.contains(":")) value = registry.getValue(Identifier.withDefaultNamespace(name));
        if (value == null) throw new IllegalArgumentException("Unknown " + registry.key().identifier().getPath() + ": " + name);
        return value;
    }
}
