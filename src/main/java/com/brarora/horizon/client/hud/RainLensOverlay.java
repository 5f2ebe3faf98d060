package com.brarora.horizon.client.hud;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.atmosphere.AtmosphereController;
import com.brarora.horizon.client.atmosphere.CameraShelter;
import com.brarora.horizon.weather.LensDrops;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

import org.joml.Matrix3x2fStack;

/**
 * Rain drops on the view: a first-person GUI layer that collects drops while the
 * camera is exposed to rain and draws them, each with the trail it leaves behind.
 */
public final class RainLensOverlay implements GuiLayer {

  private static final Identifier ID =
      Identifier.fromNamespaceAndPath("genesis_horizon", "rain_lens_overlay");
  /**
   * Eight drop sprites. A drop's variant indexes this array directly.
   */
  private static final Identifier[] TEXTURES = new Identifier[8];

  static {
    for (int i = 0; i < TEXTURES.length; i++) {
      TEXTURES[i] =
          Identifier.fromNamespaceAndPath(
              "genesis_horizon", "textures/gui/rain_lens_" + i + ".png");
    }
  }

  private static final int BASE_SIZE = 12;
  /** Tint RGB applied to the neutral drop sprite. */
  private static final int WATER = 0x00FFFFFF;

  /** Opacity of a drop at full alpha. */
  private static final float PEAK_ALPHA = 0.82f;

  /** Opacity of the trail relative to its drop. */
  private static final float TRAIL_ALPHA = 0.26f;

  /** The trail's half-width as a fraction of the drop's size. */
  private static final float TRAIL_WIDTH = 0.13f;

  /** The trail is drawn in this many gradient sections. */
  private static final int TRAIL_PIECES = 6;

  /** Beads drawn along the trail. */
  private static final int TRAIL_BEADS = 3;

  /**
   * Drop state is held per instance, which is why register() is an instance method.
   */
  private final LensDrops drops = new LensDrops(RandomSource.create());

  public static Identifier layerId() {
    return ID;
  }

  public void register(IEventBus gameEventBus) {
    gameEventBus.addListener(ClientTickEvent.Post.class, e -> tick());
    gameEventBus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> drops.clear());
  }

  private void tick() {
    Minecraft mc = Minecraft.getInstance();
    // Without a world or player, drops are cleared.
    if (mc.level == null || mc.player == null) {
      drops.clear();
      return;
    }
    // While paused, drops are kept as they are rather than cleared.
    if (mc.isPaused()) {
      return;
    }
    // Turning the option off or leaving first person clears the lens at once.
    if (!HorizonClientConfig.RAIN_LENS.getAsBoolean() || !mc.options.getCameraType().isFirstPerson()) {
      drops.clear();
      return;
    }
    Camera camera = mc.gameRenderer.getMainCamera();
    // Underwater the lens is cleared.
    if (camera.getFluidInCamera() == FogType.WATER) {
      drops.clear();
      return;
    }
    // Example: rain 0.8, overhead exposure 0.5 and intensity 1.5 give 0.6. The result is clamped
    // to 0..1 because intensity can exceed 1.
    float wetness =
        AtmosphereController.rainStrength()
            * CameraShelter.exposure(WeatherShelter.Arrival.ABOVE)
            * (float) HorizonClientConfig.RAIN_LENS_INTENSITY.getAsDouble();
    drops.tick(Mth.clamp(wetness, 0f, 1f));
  }

  @Override
  public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.options.hideGui) {
      return;
    }
    int screenW = graphics.guiWidth();
    int screenH = graphics.guiHeight();
    Matrix3x2fStack pose = graphics.pose();
    drops.forEach(
        (nx, ny, scale, alpha, variant, trailX, trailTop, trailAlpha) -> {
          // Drop positions are fractions of the screen, converted here to GUI pixels.
          int x = Math.round(nx * screenW);
          int y = Math.round(ny * screenH);
          float pixels = BASE_SIZE * scale;
          if (trailAlpha > 0f) {
            trail(graphics, screenW, screenH, nx, ny, trailX, trailTop, pixels, trailAlpha, variant);
          }
          if (alpha <= 0f) return; // the drop itself is invisible; only its trail is drawn
          // The sprite is drawn centred on the drop and scaled to its size.
          pose.pushMatrix();
          // Translate first, then scale, so the -BASE_SIZE/2 offset centres the sprite on the drop
          // at BASE_SIZE * scale pixels.
          pose.translate(x, y);
          pose.scale(scale, scale);
          graphics.blit(
              RenderPipelines.GUI_TEXTURED,
              TEXTURES[variant],
              -BASE_SIZE / 2,
              -BASE_SIZE / 2,
              0,
              0,
              BASE_SIZE,
              BASE_SIZE,
              BASE_SIZE,
              BASE_SIZE,
              tint(alpha));
          pose.popMatrix();
        });
  }

  /**
   * The trail: a faint streak from the trail top down to the drop, drawn in
   * {@value #TRAIL_PIECES} gradient pieces that fade in toward the drop, with
   * {@value #TRAIL_BEADS} small beads placed along it according to the variant.
   */
  private void trail(
      GuiGraphicsExtractor graphics,
      int screenW,
      int screenH,
      float nx,
      float ny,
      float trailX,
      float trailTop,
      float pixels,
      float trailAlpha,
      int variant) {
    int dropY = Math.round(ny * screenH);
    int topTrailY = Math.round(trailTop * screenH);
    // Trails under 2 pixels, or with a top below the drop, are not drawn.
    if (dropY - topTrailY < 2) {
      return;
    }
    // At least one pixel either side, e.g. a 12-pixel drop gives round(1.56) = 2.
    int half = Math.max(1, Math.round(pixels * TRAIL_WIDTH));
    float peak = trailAlpha * TRAIL_ALPHA;
    Matrix3x2fStack pose = graphics.pose();
    for (int piece = 0; piece < TRAIL_PIECES; piece++) {
      // The top piece starts at alpha 0 and the bottom one reaches peak, so the trail fades in
      // toward the drop.
      float fraction = piece / (float) TRAIL_PIECES;
      float nextFraction = (piece + 1) / (float) TRAIL_PIECES;
      int y0 = Math.round(Mth.lerp(fraction, topTrailY, dropY));
      int y1 = Math.round(Mth.lerp(nextFraction, topTrailY, dropY));
      // Short trails round some pieces to zero height; those are skipped.
      if (y1 <= y0) {
        continue;
      }
      // X is taken at each piece's midpoint, so a slanted trail is drawn as offset steps.
      float centerXAt =
          Mth.lerp((fraction + nextFraction) * 0.5f, trailX, nx) * screenW;
      int pieceX = Math.round(centerXAt);
      graphics.fillGradient(
          pieceX - half,
          y0,
          pieceX + half,
          y1,
          tint(peak * fraction), // upper edge: fainter
          tint(peak * nextFraction)); // lower edge: closer to the drop
    }
    // Beads on the trail: the same drop sprite, smaller and fainter, offset by the variant.
    float beadPixels = pixels * 0.34f;
    for (int bead = 1; bead <= TRAIL_BEADS; bead++) {
      // The variant shifts the beads by 0 to 0.51 of a step. The largest, (3 + 0.51) / 4 ≈ 0.88,
      // stays below 1 with these constants.
      float fraction = (bead + (variant & 3) * 0.17f) / (TRAIL_BEADS + 1);
      if (fraction >= 1f) {
        continue;
      }
      int beadX = Math.round(Mth.lerp(fraction, trailX, nx) * screenW);
      int beadY = Math.round(Mth.lerp(fraction, topTrailY, dropY));
      pose.pushMatrix();
      pose.translate(beadX, beadY);
      // Beads are 0.34 of the drop, e.g. about 4 pixels for a 12-pixel drop.
      pose.scale(beadPixels / BASE_SIZE, beadPixels / BASE_SIZE);
      graphics.blit(
          RenderPipelines.GUI_TEXTURED,
          TEXTURES[variant],
          -BASE_SIZE / 2,
          -BASE_SIZE / 2,
          0,
          0,
          BASE_SIZE,
          BASE_SIZE,
          BASE_SIZE,
          BASE_SIZE,
          tint(trailAlpha * 0.55f));
      pose.popMatrix();
    }
  }

  private static int tint(float alpha) {
    // PEAK_ALPHA applies here on top of the caller's alpha, so a full drop is about 209 of 255.
    // The white tint leaves the sprite's colours unchanged.
    return ARGB.color(Math.round(Mth.clamp(alpha, 0f, 1f) * PEAK_ALPHA * 255f), WATER);
  }
}
