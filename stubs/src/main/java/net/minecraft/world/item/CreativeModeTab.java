package net.minecraft.world.item;

/** Stand-in for Minecraft's CreativeModeTab: tabs are named by their keys in CreativeModeTabs. */
public final class CreativeModeTab {
}
