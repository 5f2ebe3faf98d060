/*
 * Checks the climate lines that crop items add to their tooltips. The tooltip helper turns an
 * item's tooltip into plain strings for a given flag. The expected range text is built from the
 * carrot block's CropClimate data map entry, so the test follows whatever the data holds. Normal
 * tooltips carry only the Climate: heading, advanced tooltips add the numbers, and turning
 * CROP_TOOLTIPS off leaves just the item name.
 */
package com.brarora.horizon.client.farming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.registry.HorizonRegistries;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class CropTooltipsTest extends HostTest {
    private static List<String> tooltip(Item item, TooltipFlag flag) {
        return new ItemStack(item).getTooltipLines(flag).stream().map(Component::getString).toList();
    }

    @Test
    void cropItemsShowTheirClimateFromTheDataMap() {
        List<String> normal = tooltip(Items.CARROT, TooltipFlag.NORMAL);
        assertEquals("Carrot", normal.getFirst());
        assertTrue(normal.contains("Climate:"), normal.toString());
        CropClimate carrots = Blocks.CARROTS.defaultBlockState().typeHolder().getData(CropClimate.DATA_MAP);
        // Humidity is stored as a fraction and shown as a percent with no decimals, so 0.35..0.8
        // becomes " 35..80% RH"; Locale.ROOT keeps the digits free of local separators.
        String numbers = String.format(Locale.ROOT, " %.0f..%.0f °C   %.0f..%.0f%% RH", carrots.minTemperature(),
                carrots.maxTemperature(), carrots.minHumidity() * 100f, carrots.maxHumidity() * 100f);
        assertTrue(!normal.contains(numbers) && tooltip(Items.CARROT, TooltipFlag.ADVANCED).contains(numbers), numbers);
        // The numbers belong to the carrot entry, so wheat seeds must not show them.
        assertTrue(!tooltip(Items.WHEAT_SEEDS, TooltipFlag.ADVANCED).contains(numbers));

        // An item with no climate entry gets nothing added, leaving a single line even in advanced
        // mode.
        assertEquals(1, tooltip(HorizonRegistries.SEASON_SENSOR_ITEM.get(), TooltipFlag.ADVANCED).size());
        // The flag is restored in finally because the host and its config are shared with other
        // tests.
        try {
            HorizonClientConfig.CROP_TOOLTIPS.set(false);
            assertEquals(List.of("Carrot"), tooltip(Items.CARROT, TooltipFlag.ADVANCED));
        } finally {
            HorizonClientConfig.CROP_TOOLTIPS.set(true);
        }
    }
}
