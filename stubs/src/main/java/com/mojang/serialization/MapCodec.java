// Stand-in of DataFixerUpper's MapCodec for the stand-in game.
package com.mojang.serialization;

import java.util.function.Supplier;

/** A trivial holder: the stand-in game never encodes or decodes, it only passes codecs around. */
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
}
