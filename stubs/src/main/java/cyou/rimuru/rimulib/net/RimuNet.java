// Replacement of the author's library (rimulib): RimuNet, server-side payload networking, written from its callers.
package cyou.rimuru.rimulib.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Thin layer over Fabric's payload registry and server networking. Declare a type before receiving or sending it. */
public final class RimuNet {
    private RimuNet() {
    }

    /** Declares a client-to-server payload type with its codec. */
    public static <T extends class_8710> void c2s(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        PayloadTypeRegistry.playC2S().register(id, codec);
    }

    /** Declares a server-to-client payload type with its codec. */
    public static <T extends class_8710> void s2c(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        PayloadTypeRegistry.playS2C().register(id, codec);
    }

    /** Runs {@code handler} for every payload of this type a client sends; {@code ctx.player()} is the sender. */
    public static <T extends class_8710> void receive(class_8710.class_9154<T> id,
                                                     ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        ServerPlayNetworking.registerGlobalReceiver(id, handler);
    }

    /** Sends to one player; skipped when that client cannot take this payload type. */
    public static void send(class_3222 player, class_8710 payload) {
        if (player != null && ServerPlayNetworking.canSend(player, payload.method_56479())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
