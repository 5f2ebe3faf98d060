package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

/** Stand-in for Minecraft's EnumProperty: only what genesis_horizon and its core call. */
public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz) {
        super(name, clazz);
        // Minecraft rejects empty enums and repeated serialized names; this stub checks neither.
        this.values = List.of(clazz.getEnumConstants());
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz);
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}
