package net.minecraft.world.attribute.modifier;

import com.mojang.serialization.Codec;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.world.attribute.EnvironmentAttribute;

/** Stand-in for Minecraft's AttributeModifier: combines an attribute's value so far with an argument. */
public interface AttributeModifier<Subject, Argument> {
    Subject apply(Subject subject, Argument argument);

    Codec<Argument> argumentCodec(EnvironmentAttribute<Subject> attribute);

    @SuppressWarnings("unchecked")
    static <V> AttributeModifier<V, V> override() {
        return (AttributeModifier<V, V>) Simple.OVERRIDE;
    }

    /** A modifier whose argument is read with a fixed codec (null: the attribute's own value codec). */
    record Simple<S, A>(BiFunction<S, A, S> function, Supplier<Codec<A>> codec) implements AttributeModifier<S, A> {
        static final Simple<Object, Object> OVERRIDE = new Simple<>((subject, argument) -> argument, null);

        @Override
        public S apply(S subject, A argument) {
            return function.apply(subject, argument);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Codec<A> argumentCodec(EnvironmentAttribute<S> attribute) {
            return codec != null ? codec.get() : (Codec<A>) attribute.valueCodec();
        }
    }
}
