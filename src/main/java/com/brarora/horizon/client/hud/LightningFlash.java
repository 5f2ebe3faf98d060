/*
 * Draws a brief full-screen near-white flash when a lightning bolt joins the client world close to
 * the camera. onEntityJoin, registered on the game event bus, raises the shared static flash
 * strength from the bolt's distance and the camera's openness to the sky. render decays that
 * strength exponentially by the real time between frames, then fills the screen with an alpha
 * built from strength, PEAK_ALPHA and the configured intensity. reset clears both the strength and
 * the frame timestamp.
 */
package com.brarora.horizon.client.hud;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A brief screen-wide flash for a nearby lightning bolt.
 */
public final class LightningFlash implements GuiLayer {

    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("genesis_horizon", "lightning_flash");

    /**
     * Bolts within this many blocks give full distance strength.
     */
    private static final double BLINDING = 18.0;

    /**
     * Beyond this distance a bolt gives no flash; between BLINDING and here, the strength falls
     * linearly before squaring.
     */
    private static final double FADE_OUT = 110.0;

    private static final float PEAK_ALPHA = 0.72f;

    /**
     * Decay time constant in seconds: 0.18 s after a strike the flash is at about 37% of its
     * strength.
     */
    private static final float DECAY = 0.18f;

    /**
     * Written by the join event and read and decayed by render.
     */
    private static volatile float flash;

    /**
     * Zero marks that no frame has been timed since the last reset.
     */
    private static long lastFrameNanos;

    public static Identifier layerId() {
        return ID;
    }

    public static void register(IEventBus gameEventBus) {
        gameEventBus.addListener(EntityJoinLevelEvent.class, LightningFlash::onEntityJoin);
    }

    private static void onEntityJoin(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        if (!(event.getEntity() instanceof LightningBolt bolt)
                || !level.isClientSide() || !HorizonClientConfig.LIGHTNING_FLASH.getAsBoolean()) {
            return;
        }
        Entity camera = Minecraft.getInstance().getCameraEntity();
        if (camera == null) {
            return;
        }
        double distance = Math.sqrt(camera.distanceToSqr(bolt));
        if (distance > FADE_OUT) {
            return;
        }
        // At 64 blocks (64 − 18) / 92 = 0.5, so near is 0.5 and near squared is 0.25. That gives
        // 0.25 fully outdoors and 0.25 × 0.35 ≈ 0.09 with no openness.
        float near = 1.0f - (float) Mth.clamp(
                (distance - BLINDING) / (FADE_OUT - BLINDING), 0.0, 1.0);
        // A sheltered camera sees the bolt flash at a fraction of its strength.
        float outdoors = WeatherShelter
                .openness(level, camera.blockPosition());
        // Math.max keeps the stronger flash, so a distant bolt never cuts short a brighter one
        // already fading.
        flash = Math.max(flash, near * near * (0.35f + 0.65f * outdoors));
    }

    /** Clears the flash state. */
    public static void reset() {
        flash = 0f;
        lastFrameNanos = 0;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        long now = System.nanoTime();
        // The first frame after a reset assumes 0.05 s, and long gaps are capped at 0.25 s of
        // decay.
        float seconds = lastFrameNanos == 0 ? 0.05f
                : Math.min(0.25f, (now - lastFrameNanos) / 1_000_000_000.0f);
        lastFrameNanos = now;
        float current = flash * (float) Math.exp(-seconds / DECAY);
        // Values below 0.004 snap to zero so the decay ends instead of shrinking forever.
        flash = current < 0.004f ? 0f : current;
        if (flash <= 0f) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.options.hideGui) {
            return;
        }
        float alpha = flash * PEAK_ALPHA * (float) HorizonClientConfig.LIGHTNING_FLASH_INTENSITY.getAsDouble();
        // The flash is skipped when the scaled alpha is negligible, for example when the
        // configured intensity is 0.
        if (alpha < 0.004f) {
            return;
        }
        // Cold near-white (#F2F4FF) filled over the whole screen.
        int colour = (Math.round(Math.min(1f, alpha) * 255f) << 24) | 0x00F2F4FF;
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), colour);
    }
}
