package com.brarora.horizon.client.farming;

import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.farming.FarmingText;

import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a crop's climate to the tooltip of its block item.
 *
 * <p>{@link FarmingText} builds the lines; advanced tooltips get the detailed form.
 * Nothing is added unless the crop tooltip setting is on.
 */
public final class CropTooltips {

    private CropTooltips() {
    }

    /** Registers the tooltip listener on the given game event bus. */
    public static void register(IEventBus gameEventBus) {
        // LOW priority runs after the normal-priority listeners, so these lines come after theirs.
        gameEventBus.addListener(EventPriority.LOW, ItemTooltipEvent.class,
                CropTooltips::onTooltip);
    }

    private static void onTooltip(ItemTooltipEvent event) {
        // The setting is checked first, so with tooltips off no block or data map lookup happens.
        if (!HorizonClientConfig.CROP_TOOLTIPS.getAsBoolean()
                || !(event.getItemStack().getItem() instanceof BlockItem blockItem)) {
            return;
        }
        CropClimate climate = blockItem.getBlock().defaultBlockState().typeHolder()
                .getData(CropClimate.DATA_MAP);
        if (climate == null) {
            // Almost every block has no data map entry, and that is the normal case.
            return;
        }

        // The advanced flag chooses the detailed form of the lines.
        event.getToolTip().addAll(FarmingText.tooltip(climate, event.getFlags().isAdvanced()));
    }
}
