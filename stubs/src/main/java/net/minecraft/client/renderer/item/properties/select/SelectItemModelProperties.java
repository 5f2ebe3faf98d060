package net.minecraft.client.renderer.item.properties.select;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SelectItemModelProperties: the select property types by id. */
public final class SelectItemModelProperties {
    public static final Map<Identifier, SelectItemModelProperty.Type<?, ?>> ID_MAPPER = new LinkedHashMap<>();

    private SelectItemModelProperties() {
    }
}
