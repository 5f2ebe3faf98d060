package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's Minecraft: the one client object (made on first getInstance()). The host
 * sets level and player, then drives it with tick(), frame() and the input methods click,
 * scroll, key and type, which go to the open screen.
 */
public class Minecraft {
    private static final double REACH = 4.5D;
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public @Nullable HitResult hitResult;
    private final Window window = new Window(1920, 1080);
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", 1920, 1080, true);
    private final TextureManager textureManager = new TextureManager();
    private final BlockColors blockColors = BlockColors.createDefault();
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private int ticksSinceFrame;
    private double mouseX = -1.0D;
    private double mouseY = -1.0D;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Whether translucent things are sorted by the post shader (the improved transparency option). */
    public static boolean useShaderTransparency() {
        return getInstance().options.improvedTransparency().get();
    }

    public int guiWidth() {
        return window.getWidth() / options.guiScale().get();
    }

    public int guiHeight() {
        return window.getHeight() / options.guiScale().get();
    }

    /** Closes the open screen (removed) and opens the new one (init at the GUI size); null shows the game. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, guiWidth(), guiHeight());
        }
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public @Nullable Entity getCameraEntity() {
        return player;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** One client tick: ClientTickEvent.Pre, camera and crosshair, the open screen, entities arriving, GameRenderer.tick (weather, particles), sounds, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        ticksSinceFrame++;
        follow();
        if (screen != null) {
            screen.tick();
        }
        if (level != null) {
            level.tickEntities();
            gameRenderer.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: the level (GameRenderer.renderLevel, which runs the level stages), the GUI layers
     * and the debug lines, then the open screen and its tooltip, all recorded into the returned extractor.
     */
    public GuiGraphicsExtractor frame() {
        deltaTracker.advance(ticksSinceFrame, 0.0F);
        ticksSinceFrame = 0;
        follow();
        if (level != null && player != null) {
            gameRenderer.renderLevel(deltaTracker);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth(), guiHeight());
        if (level != null) {
            gui.extractRenderState(graphics, deltaTracker);
        }
        if (screen != null) {
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            screen.extractBackground(graphics, (int) mouseX, (int) mouseY, partialTick);
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        graphics.extractDeferredElements(font);
        return graphics;
    }

    /** Puts the camera at the player's eyes and finds the block under the crosshair. */
    private void follow() {
        if (level == null || player == null) {
            hitResult = null;
            return;
        }
        gameRenderer.getMainCamera().setup(level, player);
        hitResult = player.pick(REACH, 1.0F, false);
    }

    /** A left click (press and release) at a GUI position. */
    public boolean click(double x, double y) {
        mouseX = x;
        mouseY = y;
        Screen target = screen;
        if (target == null) {
            return false;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        boolean used = target.mouseClicked(event, false);
        target.mouseReleased(event);
        return used;
    }

    /** Turns the wheel at a GUI position; positive is away from the user (up). */
    public boolean scroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        return screen != null && screen.mouseScrolled(x, y, 0.0D, amount);
    }

    /** A key press, by name ("escape", "enter", "tab", "left", "h", "f3", ...): to the open screen, else F1 hides the GUI and F3 toggles the debug screen. */
    public boolean key(String name) {
        int code = InputConstants.getKey(name);
        if (code == InputConstants.UNKNOWN) {
            throw new IllegalArgumentException("Unknown key: " + name);
        }
        if (screen != null && screen.keyPressed(new KeyEvent(code, 0, 0))) {
            return true;
        }
        if (code == GLFW.GLFW_KEY_F1) {
            options.hideGui = !options.hideGui;
        } else if (code == GLFW.GLFW_KEY_F3) {
            debugOverlay.toggleOverlay();
        } else {
            return false;
        }
        return true;
    }

    /** Types the text into the open screen, one character at a time. */
    public void type(String text) {
        text.codePoints().forEach(c -> {
            if (screen != null) {
                screen.charTyped(new CharacterEvent(c));
            }
        });
    }
}
