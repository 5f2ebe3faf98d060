/*
 * Checks seasonal foliage in the host client: grass tint changes with the season, snow overlays
 * add quads to leaves, winter swaps in thinned leaf sprites once models are baked again, and the
 * palette and drought helpers keep their numbers. Tests that change the player's place or a client
 * setting put them back in finally blocks.
 */
package com.brarora.horizon.client.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.season.Season;
import com.brarora.horizon.GenesisHorizon;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.color.SeasonalPalette.Kind;
import com.brarora.horizon.client.leaf.LeafThinningSpriteSource;
import com.brarora.horizon.client.snow.SnowOverlaySpriteSource;
import com.brarora.horizon.network.DialActionPayload.Action;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.junit.jupiter.api.Test;

class SeasonalFoliageTest extends HostTest {
    private static final BlockPos PLAINS = new BlockPos(3, 63, 3);

    private static TextureAtlas blocks() {
        return Minecraft.getInstance().getTextureManager().getAtlas(TextureAtlas.LOCATION_BLOCKS);
    }

    /**
     * Tint index 0 gives the block's main colour at that position in the client level.
     */
    private static int colour(Block block, BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.getBlockColors().getColor(block.defaultBlockState(), minecraft.level, pos, 0);
    }

    /** Spring 0, summer 1, autumn 2, winter 3. */
    private static void season(int season) {
        dial(Action.SET_SEASON, season);
        // Two ticks let the client take up the season that the server dial set.
        run("tick 2");
    }

    /** Quads an oak leaves block in the air adds to the sections around the player, all rebuilt. */
    private static int leavesQuads() {
        LevelRenderer renderer = Minecraft.getInstance().levelRenderer;
        run("place air 500 70 3000");
        renderer.allChanged();
        run("frame");
        int bare = renderer.lastChunks().quads();
        run("place oak_leaves 500 70 3000");
        renderer.allChanged();
        run("frame");
        return renderer.lastChunks().quads() - bare;
    }

    @Test
    void foliageTakesTheSeasonAndTheSnow() {
        Identifier oak = Identifier.withDefaultNamespace("block/oak_leaves");
        // Each generated sprite must be in the atlas under its own name, so a missing sprite
        // cannot stand in for it.
        for (Identifier made : List.of(SnowOverlaySpriteSource.overlaySpriteId(oak, 4), LeafThinningSpriteSource.thinnedSpriteId(oak, 1))) {
            assertEquals(made, blocks().getSprite(made).contents().name());
        }

        season(1);
        int summer = colour(Blocks.GRASS_BLOCK, PLAINS);
        season(3);
        assertNotEquals(summer, colour(Blocks.GRASS_BLOCK, PLAINS));

        // The player moves near the spot so its sections are the ones counted.
        player().snapTo(500.5, 65, 3000.5, 0, 0);
        int snowy = leavesQuads();
        HorizonClientConfig.SNOW_OVERLAY.set(false);
        try {
            // Turning the overlay off must remove exactly one quad for each of the six faces.
            assertEquals(6, snowy - leavesQuads(), "one overlay quad per face");
        } finally {
            HorizonClientConfig.SNOW_OVERLAY.set(true);
            player().snapTo(0.5, 64, 0.5, 0, 0);
        }
    }

    private static String baseSprite(ModelBakery.BakingResult baked, Block block) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        baked.blockStateModels().get(block.defaultBlockState())
                .collectParts(Minecraft.getInstance().level, PLAINS.above(7), block.defaultBlockState(), RandomSource.create(1), parts);
        // The name of the sprite on the first up-facing quad of the first model part.
        return parts.getFirst().getQuads(Direction.UP).getFirst().materialInfo().sprite().contents().name().toString();
    }

    @Test
    void leavesThinOutInWinterOnceTheModelsAreBakedAgain() {
        // Bakes fresh models and posts the bake event on the mod's bus so the mod can wrap them.
        // The season is read when parts are collected, after the bake.
        ModelBakery.BakingResult baked = ModelBakery.bakeBlocks(blocks());
        ModList.get().getModContainerById(GenesisHorizon.MOD_ID).orElseThrow().getEventBus()
                .post(new ModelEvent.ModifyBakingResult(baked, blocks()::getSprite));
        season(3);
        // In winter, oak takes the first thinned sprite while spruce keeps its own, and summer
        // brings oak back.
        assertEquals("genesis_horizon:block/leaf_thinning/minecraft/oak_leaves_1", baseSprite(baked, Blocks.OAK_LEAVES));
        assertEquals("minecraft:block/spruce_leaves", baseSprite(baked, Blocks.SPRUCE_LEAVES));
        season(1);
        assertEquals("minecraft:block/oak_leaves", baseSprite(baked, Blocks.OAK_LEAVES));
    }

    private static void assertClose(int expected, int actual) {
        // Compares the three colour channels, each within 2.
        for (int shift = 0; shift <= 16; shift += 8) assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 2);
    }

    @Test
    void thePaletteTurnsWithoutAJumpAndKeepsItsExceptions() {
        int vanilla = 0x48B518;
        // Strength 0 leaves the colour alone, and evergreens keep it even at full strength in
        // autumn.
        assertEquals(vanilla, SeasonalPalette.apply(vanilla, Kind.BROADLEAF, 4, 70, -9, Season.AUTUMN, 0.5f, 0f));
        assertEquals(vanilla, SeasonalPalette.apply(vanilla, Kind.EVERGREEN, 4, 70, -9, Season.AUTUMN, 0.5f, 1f));
        int autumn = SeasonalPalette.apply(vanilla, Kind.BROADLEAF, 4, 70, -9, Season.AUTUMN, 0.5f, 1f);
        assertTrue((autumn >> 16 & 0xFF) > 0x90);
        // At half strength the result matches a half mix toward the full autumn colour.
        assertClose(SeasonalPalette.mix(vanilla, autumn, 0.5f), SeasonalPalette.apply(vanilla, Kind.BROADLEAF, 4, 70, -9, Season.AUTUMN, 0.5f, 0.5f));
        for (Kind kind : Kind.values()) {
            for (Season season : Season.values()) {
                // The end of each season must meet the start of the next, including winter
                // wrapping round to spring.
                assertClose(SeasonalPalette.apply(vanilla, kind, -7, 66, 12, season, 0.99999f, 1f),
                        SeasonalPalette.apply(vanilla, kind, -7, 66, 12, season.next(), 0f, 1f));
            }
        }
    }

    @Test
    void droughtWithersDryPlacesAndGrassMost() {
        int grass = DroughtColours.wither(0x55AA33, Kind.GRASS, 1f) >> 16 & 0xFF;
        int leaves = DroughtColours.wither(0x55AA33, Kind.BROADLEAF, 1f) >> 16 & 0xFF;
        // At full drought, grass red moves 55% of the way toward 0xC6: 0x55 + round(113 × 0.55) =
        // 85 + 62 = 147.
        assertEquals(0x55 + Math.round((0xC6 - 0x55) * 0.55f), grass);
        assertTrue(leaves > 0x55 && leaves < grass);
        assertEquals(0x55AA33, DroughtColours.wither(0x55AA33, Kind.GRASS, 0f));

        var level = Minecraft.getInstance().level;
        // At x=900 the bite passes through unchanged as 0.5, while the plains at the origin scale
        // it to between 0 and 0.5.
        assertEquals(0.5f, DroughtColours.biteAt(level, new BlockPos(900, 64, 0), 0.5f), 1e-6);
        float plains = DroughtColours.biteAt(level, new BlockPos(0, 64, 0), 0.5f);
        assertTrue(plains > 0f && plains < 0.5f, "plains bite " + plains);
    }
}
