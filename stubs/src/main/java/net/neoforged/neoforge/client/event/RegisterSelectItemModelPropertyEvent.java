package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Stand-in for NeoForge's RegisterSelectItemModelPropertyEvent: types go into SelectItemModelProperties.ID_MAPPER. */
public class RegisterSelectItemModelPropertyEvent extends Event implements IModBusEvent {
    public void register(Identifier id, SelectItemModelProperty.Type<?, ?> type) {
        SelectItemModelProperties.ID_MAPPER.put(id, type);
    }
}
