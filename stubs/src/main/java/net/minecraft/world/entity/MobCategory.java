package net.minecraft.world.entity;

/** Stand-in for Minecraft's MobCategory. */
public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, UNDERGROUND_WATER_CREATURE, MISC
}
