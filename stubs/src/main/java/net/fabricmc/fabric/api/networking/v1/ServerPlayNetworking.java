// Stand-in for Fabric API's ServerPlayNetworking: sends encode with the registered codec; receipts decode and run the handler.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** True while the player is connected and the payload type is registered for the client. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        // Only the local send registry is checked here; Fabric API checks whether the client
        // announced that it can receive the channel.
        return player.field_13987 != null && player.field_13987.connection().isOpen()
                && PayloadTypeRegistry.playS2C().codec(type.comp_2242()) != null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_2960 channel = payload.method_56479().comp_2242();
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(channel);
        if (codec == null) throw new IllegalArgumentException("Payload type " + channel + " is not registered for sending to clients");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        player.field_13987.send(new class_2535.Wire(channel, buf.bytes()));
    }

    /** The server end of a received payload: decode it and run its handler, if it has one. */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, class_3222 player, class_2535.Wire wire) {
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playC2S().codec(wire.channel());
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(wire.channel());
        if (codec == null || handler == null) return;
        class_9129 buf = new class_9129(wire.bytes());
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException("Payload " + wire.channel() + " was larger than expected");
        handler.receive(payload, new Context() {
            public MinecraftServer server() { return server; }
            public class_3222 player() { return player; }
            // This sender is empty, while Fabric API's PacketSender can send packets back to the
            // player.
            public PacketSender responseSender() { return new PacketSender() { }; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();

        PacketSender responseSender();
    }
}
