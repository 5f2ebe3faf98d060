package com.brarora.horizon.client.hud;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.CameraShelter;
import com.brarora.horizon.client.atmosphere.StormPalettes;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.effects.DryBiomes;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * A thickening wall of sand around the camera.
 *
 * <p>The wall darkens the top and bottom edges and the sides of the screen, leaving the centre
 * clearer.
 */
public final class SandstormOverlay implements GuiLayer {

    private static final Identifier ID = Identifier.fromNamespaceAndPath("genesis_horizon", "sandstorm_overlay");

    /** Below this the storm is not worth the fill calls. */
    private static final float MINIMUM = 0.05F;

    /** How much of the screen, per axis, the wall is allowed to take. */
    private static final float BAND = 0.34F;

    /** Opacity of the wall at full storm strength and full exposure. */
    private static final float PEAK_ALPHA = 0.5F;

    /** Amplitude of the slow flicker in the wall's opacity. */
    private static final float PULSE = 0.18F;

    /** Number of strips each side gradient is drawn with. */
    private static final int SIDE_STRIPS = 8;

    public static Identifier layerId() {
        return ID;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        // Weather strength scaled by the density setting.
        float strength = ClientSandstorm.strength() * (float) HorizonClientConfig.SANDSTORM_DENSITY.getAsDouble();
        // Checked first, so calm weather skips the shelter and biome queries.
        if (strength < MINIMUM) {
            return;
        }
        // No wall while the camera is sheltered.
        float exposure = CameraShelter.exposure(WeatherShelter.Arrival.UPWIND);
        if (exposure <= 0.0F) {
            return;
        }
        // Only in biomes that have sandstorms.
        Holder<Biome> biome = minecraft.level.getBiome(minecraft.player.blockPosition());
        if (!DryBiomes.hasSandstorms(biome)) {
            return;
        }

        // Per-biome colour, with a fallback.
        int colour = StormPalettes.colourFor(
                minecraft.level.registryAccess(), biome,
                Identifier.fromNamespaceAndPath("genesis_horizon", "sand_mid"), 0xC9A26E);

        // Game time including the partial tick, so the pulse follows the game clock.
        float time = (minecraft.level.getGameTime() + deltaTracker.getGameTimeDeltaPartialTick(false)) * 0.05F;
        // The sin × cos product stays within ±1, so the multiplier swings between 0.82 and 1.18.
        // The two unrelated rates keep the flicker from repeating quickly.
        strength *= 1.0F + PULSE * Mth.sin(time * 0.9F) * Mth.cos(time * 0.37F);
        // The density setting and the pulse can push this past 1. Clamping keeps the rounded byte
        // within 0..255 before it is shifted into the alpha position.
        float alpha = Mth.clamp(strength * exposure * PEAK_ALPHA, 0.0F, 1.0F);

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int horizontal = Math.round(width * BAND);
        int vertical = Math.round(height * BAND);
        int rgb = colour & 0x00FFFFFF;
        // Alpha goes in the top byte. For example, alpha 0.5 rounds to 128 and gives 0x80 over the
        // biome colour.
        int dense = Math.round(alpha * 255.0F) << 24 | rgb;
        int clear = rgb; // zero alpha, same hue: the gradient must not grey out through black.

        // Top and bottom bands, fading towards the centre.
        graphics.fillGradient(0, 0, width, vertical, dense, clear);
        // The colours are swapped from the top band so that the dense end lies on the screen edge.
        graphics.fillGradient(0, height - vertical, width, height, clear, dense);

        // Left and right: densest at the edge, fading towards the inner edge of the band.
        for (int i = 0; i < SIDE_STRIPS; i++) {
            // Each strip takes the alpha at its midpoint: i = 0 gives 0.9375 and i = 7 gives
            // 0.0625. The sides therefore never reach the full alpha or zero.
            float t = 1.0F - (i + 0.5F) / SIDE_STRIPS;
            int strip = Math.round(alpha * t * 255.0F) << 24 | rgb;
            // Integer division makes each strip start where the last one ended, so the strips tile
            // the band without gaps. For example, a 326-pixel band splits as 0, 40, 81, and so on.
            int x0 = horizontal * i / SIDE_STRIPS;
            int x1 = horizontal * (i + 1) / SIDE_STRIPS;
            graphics.fill(x0, 0, x1, height, strip);
            graphics.fill(width - x1, 0, width - x0, height, strip);
        }
    }
}
