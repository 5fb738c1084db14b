// Stand-in for DataFixerUpper's RecordCodecBuilder: one field of a record codec, and the builder for one-field record codecs.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** A field of type F in a record of type O: the field's codec and how to read it from an O. */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    /** Builds a record codec by letting the builder group its fields and name the constructor. */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    /** Groups the fields of a record of type O. */
    public static final class Instance<O> {
        private Instance() {
        }

        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> field1) {
            return new P1<>(field1);
        }
    }

    /** One grouped field, waiting for the constructor. */
    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> field1;

        private P1(RecordCodecBuilder<O, T1> field1) {
            this.field1 = field1;
        }

        public MapCodec<O> apply(Instance<O> instance, Function<T1, O> constructor) {
            return new RecordMapCodec<>(field1, constructor);
        }
    }

    /** A record codec: keeps its field and the constructor that makes an O from the field's value. */
    private static final class RecordMapCodec<O, T1> extends MapCodec<O> {
        private final RecordCodecBuilder<O, T1> field1;
        private final Function<T1, O> constructor;

        private RecordMapCodec(RecordCodecBuilder<O, T1> field1, Function<T1, O> constructor) {
            this.field1 = field1;
            this.constructor = constructor;
        }
    }
}
