/*
 * Sends a whole set of configuration values, plus a feedback line and an error flag, on the
 * ton618:config_values channel. write emits the map size, then each key/value pair, then the
 * feedback and the flag. read consumes them in that order into a LinkedHashMap, so entries keep the
 * order they arrived in.
 */
package cyou.rimuru.ton618.net;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ConfigValuesPayload(Map<String, String> values, String feedback, boolean error)
        implements class_8710 {

    public static final class_8710.class_9154<ConfigValuesPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ton618", "config_values"));

    public static final class_9139<class_9129, ConfigValuesPayload> CODEC =
            class_8710.method_56484((payload, buf) -> payload.write(buf), ConfigValuesPayload::read);

    private static ConfigValuesPayload read(class_9129 buf) {
        // At most 512 entries are read whatever count arrives, which bounds the loop below.
        int count = Math.min(buf.method_10816(), 512);
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < count; i++)
            map.put(buf.method_10800(128), buf.method_10800(512));
        return new ConfigValuesPayload(map, buf.method_10800(512), buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_10804(values.size());
        values.forEach((key, value) -> {
            buf.method_10788(key, 128);
            buf.method_10788(value, 512);
        });
        buf.method_10788(feedback, 512);
        buf.method_52964(error);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
