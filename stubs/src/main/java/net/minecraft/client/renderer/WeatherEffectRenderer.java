package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's WeatherEffectRenderer: finds the rain and snow columns around the camera. */
public class WeatherEffectRenderer {
    /** One column of falling rain or snow between two heights, with its texture offsets and packed light. */
    public record ColumnInstance(int x, int z, int bottomY, int topY, float uOffset, float vOffset, int lightCoords) {
    }

    /**
     * Fills the state with rain and snow columns only; unlike Minecraft's class, this stub has no
     * method that draws them.
     */
    public void extractRenderState(Level level, int ticks, float partialTick, Vec3 camera, int radius,
            WeatherRenderState state) {
        state.rainColumns.clear();
        state.snowColumns.clear();
        state.intensity = level.getRainLevel(partialTick);
        state.radius = radius;
        if (state.intensity <= 0.0F) return;
        int cx = (int) Math.floor(camera.x), cy = (int) Math.floor(camera.y), cz = (int) Math.floor(camera.z);
        float time = ticks + partialTick;
        for (int z = cz - radius; z <= cz + radius; z++) {
            for (int x = cx - radius; x <= cx + radius; x++) {
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                int bottom = Math.max(cy - radius, ground);
                int top = Math.max(cy + radius, ground);
                if (bottom == top) continue;
                BlockPos at = new BlockPos(x, Math.max(cy, ground), z);
                Biome.Precipitation kind = level.getBiome(at).value().getPrecipitationAt(at, level.getSeaLevel());
                if (kind == Biome.Precipitation.NONE) continue;
                int hash = x * 3121 + x * x * 45238971 ^ z * 418711 + z * z * 13761;
                int light = level.getBrightness(LightLayer.BLOCK, at) << 4 | level.getBrightness(LightLayer.SKY, at) << 20;
                boolean rain = kind == Biome.Precipitation.RAIN;
                float v = rain ? -time * (3 + (hash & 7)) / 32.0F : -time / 512.0F;
                (rain ? state.rainColumns : state.snowColumns)
                        .add(new ColumnInstance(x, z, bottom, top, (hash >>> 8 & 255) / 255.0F, v % 1.0F, light));
            }
        }
    }
}
