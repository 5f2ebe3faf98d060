package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's CameraRenderState. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public BlockPos blockPos = BlockPos.ZERO;
    public FogType fogType = FogType.NONE;
    public FogData fogData = new FogData();
    public boolean isPanoramicMode;
}
