package com.brarora.horizon.client.hud;

import com.brarora.core.environment.WeatherShelter;
import com.brarora.horizon.client.HorizonClientConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.gui.GuiLayer;

import org.joml.Vector3fc;

/**
 * Whitens the screen when standing outdoors in clear daylight among snow or ice.
 *
 * <p>The glare is stronger when looking down, and eases in and out rather than switching.
 */
public final class SnowGlare implements GuiLayer {

    private static final Identifier ID = Identifier.fromNamespaceAndPath("genesis_horizon", "snow_glare");

    /** Heightmap columns sampled: the camera's own and one at {@link #SAMPLE_REACH} along each axis. */
    private static final int SAMPLES = 5;

    /** Horizontal distance of the outer sample columns. */
    private static final int SAMPLE_REACH = 6;

    /** Opacity at full glare, looking straight down. */
    private static final float PEAK_ALPHA = 0.17F;

    /**
     * Cut-off for both the painted level and the weather conditions. Below it nothing is drawn or
     * sampled.
     */
    private static final float MINIMUM = 0.02F;

    /** Time constant, in seconds, of the ease from {@link #shown} towards {@link #target}. */
    private static final float TIME_CONSTANT = 0.9F;

    /** Share of the glare kept when looking level or up. */
    private static final float BASE_SHARE = 0.25F;

    /** Game tick the target was last computed for; it is recomputed at most once per tick. */
    private long lastTick = Long.MIN_VALUE;

    /**
     * Zero until the first frame; advance() then assumes a 0.05 s step.
     */
    private long lastFrameNanos;

    /** What the weather is asking for, before the ramp. */
    private float target;

    /** What is actually being painted; chases {@link #target} at {@link #TIME_CONSTANT}. */
    private float shown;

    public static Identifier layerId() {
        return ID;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Entity camera = minecraft.getCameraEntity();
        if (level == null || camera == null || minecraft.options.hideGui
                || !HorizonClientConfig.SNOW_GLARE.getAsBoolean()) {
            // Zeroing here means the glare eases in from nothing once it is shown again. The long
            // gap since the last frame is capped by advance().
            target = 0.0F;
            shown = 0.0F;
            return;
        }
        // The target changes at most once per game tick, but the ease runs every frame so the ramp
        // stays smooth at any frame rate.
        updateTarget(level, camera);
        advance();
        if (shown < MINIMUM) {
            return;
        }
        // Looking down at the ground strengthens the glare.
        Camera view = minecraft.gameRenderer.getMainCamera();
        Vector3fc look = view.forwardVector();
        // The forward vector's y is negative when looking down. Level or upward views give 0.
        float downward = Mth.clamp(-look.y(), 0.0F, 1.0F);
        // This runs from 0.25 looking level to 1.0 straight down. A 45° downward look (y ≈ -0.71)
        // gives about 0.78.
        float aim = BASE_SHARE + (1.0F - BASE_SHARE) * downward;
        float alpha = shown * aim * PEAK_ALPHA * (float) HorizonClientConfig.SNOW_GLARE_INTENSITY.getAsDouble();
        // Below this the alpha would round to at most one step out of 255.
        if (alpha < 0.004F) {
            return;
        }
        // A flat near-white fill over the whole screen.
        int colour = Math.round(Math.min(1.0F, alpha) * 255.0F) << 24 | 0x00F4F8FF;
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), colour);
    }

    private void updateTarget(ClientLevel level, Entity camera) {
        long tick = level.getGameTime();
        if (tick == lastTick) {
            return;
        }
        lastTick = tick;
        BlockPos pos = camera.blockPosition();
        float clear = 1.0F - level.getRainLevel(1.0F);
        float outdoors = WeatherShelter.openness(level, pos);
        // Sky light weighed by the sky-light factor the camera reads: full at noon, none at midnight.
        float daylight = level.getBrightness(LightLayer.SKY, pos) / 15.0F * Minecraft.getInstance().gameRenderer
                .getMainCamera().attributeProbe().getValue(EnvironmentAttributes.SKY_LIGHT_FACTOR, 1.0F);
        // Daylight is squared, so half sky light (7.5 of 15) weighs only 0.25.
        float conditions = clear * outdoors * daylight * daylight;
        if (conditions <= MINIMUM) {
            target = 0.0F;
            return;
        }
        target = conditions * snowAround(level, pos);
    }

    /** Fraction of the sampled columns whose surface is snow or ice. */
    private static float snowAround(ClientLevel level, BlockPos origin) {
        int bright = 0;
        for (int i = 0; i < SAMPLES; i++) {
            // Sample 0 is the centre column, samples 1 and 2 are ±x, and samples 3 and 4 are ±z.
            int dx = i == 1 ? SAMPLE_REACH : i == 2 ? -SAMPLE_REACH : 0;
            int dz = i == 3 ? SAMPLE_REACH : i == 4 ? -SAMPLE_REACH : 0;
            int x = origin.getX() + dx;
            int z = origin.getZ() + dz;
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // Checks the block at the heightmap and the one below it.
            if (isBright(level.getBlockState(new BlockPos(x, top, z)))
                    || isBright(level.getBlockState(new BlockPos(x, top - 1, z)))) {
                bright++;
            }
        }
        // Each column counts once even if both blocks match. Three bright columns give 0.6.
        return (float) bright / SAMPLES;
    }

    private static boolean isBright(BlockState state) {
        // Snow, ice, or a block marked snowy.
        return state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.ICE)
                || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)
                || state.hasProperty(BlockStateProperties.SNOWY) && state.getValue(BlockStateProperties.SNOWY);
    }

    private void advance() {
        long now = System.nanoTime();
        // A stall longer than 0.25 s is treated as 0.25 s, so the glare cannot jump straight to
        // the target.
        float seconds = lastFrameNanos == 0L ? 0.05F : Math.min(0.25F, (now - lastFrameNanos) / 1_000_000_000F);
        lastFrameNanos = now;
        // An exponential ease that does not depend on frame rate: 0.9 s closes about 63% of the
        // gap. A 0.05 s frame moves about 5.4% of the way.
        shown += (target - shown) * (1.0F - (float) Math.exp(-seconds / TIME_CONSTANT));
    }
}
