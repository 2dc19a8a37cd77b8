/*
 * Signals a stop on the ton618:stop_fx channel with no data. Because the record has no fields, its
 * codec is built from the shared INSTANCE alone, and every decoded message is that same object.
 */
package cyou.rimuru.ton618.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StopFxPayload() implements class_8710 {

    public static final StopFxPayload INSTANCE = new StopFxPayload();

    public static final class_8710.class_9154<StopFxPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ton618", "stop_fx"));

    public static final class_9139<class_9129, StopFxPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
