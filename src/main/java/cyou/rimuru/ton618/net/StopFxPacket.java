/*
 * Registers an empty packet under ton618:stop_fx; write emits no bytes and read consumes none, so
 * only the packet's arrival matters.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.net.RimuPacket;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

// Carries no payload
public record StopFxPacket() {
    public static final StopFxPacket INSTANCE = new StopFxPacket();

    public static final RimuPacket<StopFxPacket> PACKET = RimuPacket.of(new class_2960("ton618", "stop_fx"),
            StopFxPacket.class, StopFxPacket::write, StopFxPacket::read);

    /**
     * Returns the shared INSTANCE instead of allocating and leaves the buffer untouched.
     */
    public static StopFxPacket read(class_2540 buf) {
        return INSTANCE;
    }

    public void write(class_2540 buf) {
    }
}
