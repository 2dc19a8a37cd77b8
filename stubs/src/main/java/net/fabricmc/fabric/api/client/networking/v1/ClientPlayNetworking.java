// Stand-in for Fabric API's ClientPlayNetworking: sends encode with the registered codec; receipts decode and run the receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** True while connected and the payload type is registered for the server. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        // Only the local registry of client-to-server payload types is checked here, unlike
        // Fabric, where canSend asks whether the connected server has declared that it can receive
        // the channel.
        return client != null && client.method_1562() != null && client.method_1562().connection().isOpen()
                && PayloadTypeRegistry.playC2S().codec(type.comp_2242()) != null;
    }

    public static void send(class_8710 payload) {
        class_2960 channel = payload.method_56479().comp_2242();
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playC2S().codec(channel);
        if (codec == null) throw new IllegalArgumentException("Payload type " + channel + " is not registered for sending to the server");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        class_310.method_1551().method_1562().connection().sendToServer(new class_2535.Wire(channel, buf.bytes()));
    }

    /** The client end of a received payload: decode it and run its receiver, if it has one. */
    @SuppressWarnings("unchecked")
    public static class_8710 receive(class_310 client, class_2535.Wire wire) {
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(wire.channel());
        class_9129 buf = new class_9129(wire.bytes());
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + wire.channel() + " was larger than expected");
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(wire.channel());
        if (handler != null) {
            handler.receive(payload, new Context() {
                public class_310 client() { return client; }
                public class_746 player() { return client.field_1724; }
                public PacketSender responseSender() { return new PacketSender() { }; }
            });
        }
        return payload;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
