package com.brarora.horizon.client.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarora.core.season.Season;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.registry.HorizonRegistries;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SeasonModelPropertyTest extends HostTest {
    @Test
    void calendarModelFollowsTheSeason() throws Exception {
        JsonObject model;
        try (var in = getClass().getResourceAsStream("/assets/genesis_horizon/items/calendar.json")) {
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
        }
        SelectItemModelProperty.Type<?, ?> type = SelectItemModelProperties.ID_MAPPER.get(Identifier.parse(model.get("property").getAsString()));
        SelectItemModelProperty<?> property = type.codec().decode(JsonOps.INSTANCE, Map.<String, JsonElement>of()).getOrThrow(IllegalStateException::new);
        Minecraft mc = Minecraft.getInstance();
        ItemStack calendar = new ItemStack(HorizonRegistries.CALENDAR.get());
        for (Season season : Season.valuesView()) {
            dial(Action.SET_SEASON, season.ordinal());
            run("tick 2");
            Object value = property.get(calendar, mc.level, mc.player, 0, ItemDisplayContext.GUI);
            assertEquals(season, value);
            String chosen = model.get("fallback").getAsJsonObject().get("model").getAsString();
            for (JsonElement c : model.getAsJsonArray("cases")) {
                if (type.valueCodec().parse(JsonOps.INSTANCE, c.getAsJsonObject().get("when")).result().orElseThrow().equals(value)) {
                    chosen = c.getAsJsonObject().getAsJsonObject("model").get("model").getAsString();
                }
            }
            assertEquals("genesis_horizon:item/calendar_" + season.getSerializedName(), chosen);
        }
    }
}
