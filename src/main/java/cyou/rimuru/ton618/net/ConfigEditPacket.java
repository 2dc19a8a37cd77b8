/*
 * Sends one configuration key and its new value under ton618:config_edit as two strings, each
 * limited to 128 characters on both write and read.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.net.RimuPacket;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record ConfigEditPacket(String key, String value) {
    public static final RimuPacket<ConfigEditPacket> PACKET = RimuPacket.of(new class_2960("ton618", "config_edit"),
            ConfigEditPacket.class, ConfigEditPacket::write, ConfigEditPacket::read);

    public static ConfigEditPacket read(class_2540 buf) {
        // The key is read before the value, matching write's order.
        return new ConfigEditPacket(buf.method_10800(128), buf.method_10800(128));
    }

    public void write(class_2540 buf) {
        buf.method_10788(key, 128);
        buf.method_10788(value, 128);
    }
}
