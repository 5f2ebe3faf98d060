package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's BlockStateModelPart: the quads of one part, by culling side (null: unculled). */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction side);

    boolean useAmbientOcclusion();

    TriState ambientOcclusion();

    Material.Baked particleMaterial();

    int materialFlags();
}
