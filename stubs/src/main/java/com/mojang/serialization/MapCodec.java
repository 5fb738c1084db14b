// Stand-in for DataFixerUpper's MapCodec: names a serialised object type; it encodes and decodes nothing here.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public class MapCodec<A> {
    /** Makes this codec a field of a record codec for O, read from an O by the getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
