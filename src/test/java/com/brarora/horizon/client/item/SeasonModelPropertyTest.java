/*
 * Steps the dial through every season and checks that the calendar item's model property returns
 * that season and that the client resolves the calendar to the model named calendar_ plus the
 * season's serialized name. Two ticks after each dial let the new season reach the client before
 * anything is read, and a fresh property object is used each time.
 */
package com.brarora.horizon.client.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarora.core.season.Season;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.registry.HorizonRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SeasonModelPropertyTest extends HostTest {
    @Test
    void calendarModelFollowsTheSeason() {
        Minecraft mc = Minecraft.getInstance();
        ItemStack calendar = new ItemStack(HorizonRegistries.CALENDAR.get());
        for (Season season : Season.valuesView()) {
            dial(Action.SET_SEASON, season.ordinal());
            run("tick 2");
            assertEquals(season, new SeasonModelProperty().get(calendar, mc.level, mc.player, 0, ItemDisplayContext.GUI));
            assertEquals("genesis_horizon:item/calendar_" + season.getSerializedName(), run("model calendar"));
        }
    }
}
