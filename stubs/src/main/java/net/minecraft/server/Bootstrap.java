package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** Stand-in for Minecraft's Bootstrap: fills the built-in registries with the vanilla fluids, blocks, items and entity types. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        if (Fluids.EMPTY == null || Blocks.AIR == null || Items.AIR == null || EntityType.PLAYER == null) {
            throw new IllegalStateException("Vanilla registries failed to load");
        }
    }
}
