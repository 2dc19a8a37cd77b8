/*
 * Carries a whole set of configuration entries plus a name and enabled flag under
 * ton618:config_values. The layout is a count, then each key and value, then the name and flag.
 * Keys are limited to 128 characters, and values and the name to 512.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.net.RimuPacket;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record ConfigValuesPacket(Map<String, String> values, String name, boolean enabled) {
    public static final RimuPacket<ConfigValuesPacket> PACKET = RimuPacket.of(new class_2960("ton618", "config_values"),
            ConfigValuesPacket.class, ConfigValuesPacket::write, ConfigValuesPacket::read);

    public static ConfigValuesPacket read(class_2540 buf) {
        // The count is capped at 512 entries. LinkedHashMap keeps arrival order, and a repeated
        // key keeps only its last value.
        int count = Math.min(buf.method_10816(), 512);
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            values.put(buf.method_10800(128), buf.method_10800(512));
        }
        return new ConfigValuesPacket(values, buf.method_10800(512), buf.readBoolean());
    }

    public void write(class_2540 buf) {
        buf.method_10804(values.size());
        values.forEach((key, val) -> {
            buf.method_10788(key, 128);
            buf.method_10788(val, 512);
        });
        buf.method_10788(name, 512);
        buf.writeBoolean(enabled);
    }
}
