package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

/** Stand-in for Minecraft's IntegerProperty: only what genesis_horizon and its core call. */
public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    public final int min;
    public final int max;

    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.min = min;
        this.max = max;
        // Minecraft throws for a min below 0 or a max not above min; this stub checks neither.
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
