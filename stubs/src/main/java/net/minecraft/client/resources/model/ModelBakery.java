package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's ModelBakery: bakes every registered block state into a plain cube whose
 * six faces show the block atlas sprite {@code <namespace>:block/<block path>}; ModelEvent.ModifyBakingResult
 * listeners then see and may replace them.
 */
public final class ModelBakery {
    private ModelBakery() {
    }

    /**
     * Blockstate and model JSON files are never read here: every state of a block gets the same
     * full cube. Minecraft builds each state's model from those files, so rotations, partial
     * shapes and multipart models do not show up in this stub.
     */
    public static BakingResult bakeBlocks(TextureAtlas atlas) {
        Map<BlockState, BlockStateModel> models = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.defaultBlockState().isAir()) continue;
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            Identifier texture = Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath());
            Cube cube = Cube.of(atlas.getSprite(texture));
            for (BlockState state : block.getStateDefinition().getPossibleStates()) models.put(state, cube);
        }
        return new BakingResult(models);
    }

    /** The baked block state models; the map may be changed by ModelEvent.ModifyBakingResult listeners. */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
    }

    private record Cube(Map<Direction, List<BakedQuad>> faces, Material.Baked particleMaterial)
            implements BlockStateModel, BlockStateModelPart {
        static Cube of(TextureAtlasSprite sprite) {
            Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
            // Tint index 0 everywhere: BlockColors gives white for blocks without a tint source.
            BakedQuad.MaterialInfo info = new BakedQuad.MaterialInfo(sprite, ChunkSectionLayer.SOLID, 0, true, 0);
            for (Direction side : Direction.values()) {
                Vector3f normal = new Vector3f(side.getStepX(), side.getStepY(), side.getStepZ());
                Vector3f u = Math.abs(normal.y) > 0 ? new Vector3f(1, 0, 0) : new Vector3f(normal.z, 0, -normal.x);
                Vector3f v = new Vector3f(normal).cross(u);
                Vector3f centre = new Vector3f(0.5F).fma(0.5F, normal);
                Vector3f[] corners = new Vector3f[4];
                float[][] signs = {{-1, 1}, {-1, -1}, {1, -1}, {1, 1}};
                long[] uvs = new long[4];
                for (int i = 0; i < 4; i++) {
                    corners[i] = new Vector3f(centre).fma(0.5F * signs[i][0], u).fma(0.5F * signs[i][1], v);
                    uvs[i] = UVPair.pack(sprite.getU((signs[i][0] + 1) / 2), sprite.getV((1 - signs[i][1]) / 2));
                }
                faces.put(side, List.of(new BakedQuad(corners[0], corners[1], corners[2], corners[3],
                        uvs[0], uvs[1], uvs[2], uvs[3], side, info)));
            }
            Material material = new Material(TextureAtlas.LOCATION_BLOCKS, sprite.contents().name());
            return new Cube(faces, new Material.Baked(material, sprite));
        }

        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            parts.add(this);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            return side == null ? List.of() : faces.get(side);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public TriState ambientOcclusion() {
            return TriState.DEFAULT;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }
}
