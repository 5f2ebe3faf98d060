package com.brarora.horizon.item;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The Genesis Dial's use, with a permission laid on it.
 *
 * <p>Permission is read from the vanilla permission level {@link Commands#LEVEL_GAMEMASTERS}, or
 * granted to creative players. Opening the dial is client UI: the client runs the installed
 * screen opener, the server only confirms the use.
 */
public class GenesisDialItem extends Item {

    private static final String KEY = "item.genesis_horizon.genesis_dial.";

    /** The permission gate: vanilla gamemaster level. */
    private static final PermissionCheck PERMISSION = Commands.LEVEL_GAMEMASTERS;

    /** Opens the client's dial screen; null until the client installs one. */
    private static volatile @Nullable Runnable screenOpener;

    public GenesisDialItem(Properties properties) {
        super(properties);
    }

    /** True for a player with the gamemaster permission level, or in creative mode. */
    public static boolean mayUse(Player player) {
        return PERMISSION.check(player.permissions()) || player.isCreative();
    }

    /** True when {@code stack} is a Genesis Dial. */
    public static boolean is(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof GenesisDialItem;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The permission check runs on both sides, so a denied client never opens the screen. The
        // denial text is sent only from the server so it shows once, and both sides return FAIL.
        if (!mayUse(player)) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable(KEY + "denied")
                    .withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            // If no opener is installed, this does nothing and the use still reports success.
            openScreen();
            return InteractionResult.SUCCESS;
        }
        // The server has no screen to open; it only confirms the use.
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Installed by the client; stays null server-side. */
    public static void setScreenOpener(Runnable opener) {
        // A later call replaces the earlier opener. The field is volatile, so the thread handling
        // item use sees the write.
        screenOpener = opener;
    }

    private static void openScreen() {
        // The volatile field is read once into a local, so the null check and the call see the
        // same opener.
        Runnable opener = screenOpener;
        if (opener != null) {
            opener.run();
        }
    }
}
