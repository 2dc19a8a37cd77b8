// Stand-in for Minecraft's class_4970 (AbstractBlock) and its settings, for the stand-in game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected boolean method_9579(class_2680 state) {
        return false;
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
        // Every block gives a fixed 0.2 here, while the game works out breaking progress from the
        // block's hardness and the player's tool.
        return 0.2F;
    }

    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
    }

    /** Block settings; nothing in the stand-in world depends on them. */
    public static class class_2251 {

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public class_2251 method_9629(float hardness, float resistance) {
            // The game records each of these values, while here every setter returns the same
            // settings unchanged.
            return this;
        }

        public class_2251 method_31710(class_3620 color) {
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            return this;
        }

        public class_2251 method_42327() {
            return this;
        }

        public class_2251 method_22488() {
            return this;
        }

        public class_2251 method_45477() {
            return this;
        }

        public class_2251 method_26235(class_4972<class_1299<?>> predicate) {
            return this;
        }

        public class_2251 method_26236(class_4973 predicate) {
            return this;
        }

        public class_2251 method_26243(class_4973 predicate) {
            return this;
        }

        public class_2251 method_26245(class_4973 predicate) {
            return this;
        }

        public class_2251 method_50012(class_3619 behavior) {
            return this;
        }
    }

    @FunctionalInterface
    public interface class_4972<A> {
        boolean test(class_2680 state, class_1922 world, class_2338 pos, A value);
    }

    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }
}
