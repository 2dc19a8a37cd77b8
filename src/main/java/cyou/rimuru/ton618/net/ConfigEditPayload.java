/*
 * Carries a single configuration edit as a key and a value on the ton618:config_edit channel. read
 * and write both handle the key first and the value second, each with the same 128 limit, and the
 * codec ties the two together.
 */
package cyou.rimuru.ton618.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ConfigEditPayload(String key, String value) implements class_8710 {

    public static final class_8710.class_9154<ConfigEditPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ton618", "config_edit"));

    public static final class_9139<class_9129, ConfigEditPayload> CODEC =
            class_8710.method_56484((payload, buf) -> payload.write(buf), ConfigEditPayload::read);

    private static ConfigEditPayload read(class_9129 buf) {
        // Java evaluates arguments left to right, so the key is read before the value, which
        // matches the order write uses.
        return new ConfigEditPayload(buf.method_10800(128), buf.method_10800(128));
    }

    private void write(class_9129 buf) {
        buf.method_10788(key, 128);
        buf.method_10788(value, 128);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
