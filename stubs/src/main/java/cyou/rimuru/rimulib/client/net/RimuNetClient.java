// Replacement of the author's library (rimulib): RimuNetClient, client-side payload networking, written from its callers.
package cyou.rimuru.rimulib.client.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_8710;

/** Thin layer over Fabric's client networking; the payload types are declared with {@code RimuNet.c2s/s2c}. */
public final class RimuNetClient {
    private RimuNetClient() {
    }

    /** Runs {@code handler} for every payload of this type the server sends; {@code ctx.client()} is the client. */
    public static <T extends class_8710> void receive(class_8710.class_9154<T> id,
                                                     ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        ClientPlayNetworking.registerGlobalReceiver(id, handler);
    }

    /** Sends to the server; skipped while not connected or when the server cannot take this payload type. */
    public static void sendToServer(class_8710 payload) {
        if (ClientPlayNetworking.canSend(payload.method_56479())) ClientPlayNetworking.send(payload);
    }
}
