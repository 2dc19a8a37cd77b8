// Stand-in of DataFixerUpper's MapCodec for the stand-in game.
package com.mojang.serialization;

import java.util.function.Supplier;

/** A trivial holder: the stand-in game only decodes unit codecs (an item model's type), to their value. */
public final class MapCodec<A> {
    private final Supplier<A> value;

    private MapCodec(Supplier<A> value) {
        this.value = value;
    }

    /** A codec that always stands for the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(() -> value);
    }

    /** A codec whose value is made by the supplier. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>(value);
    }

    /** What the codec reads from a file: for a unit codec, always its value. */
    public A decode() {
        return value.get();
    }
}
