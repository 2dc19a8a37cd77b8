// Stand-in for Minecraft's class_746 (ClientPlayerEntity): the client's player, following the server's player.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_5477().getString());
        this.serverPlayer = serverPlayer;
        follow();
    }

    @Override
    public int method_5628() {
        return serverPlayer.method_5628();
    }

    @Override
    public UUID method_5667() {
        return serverPlayer.method_5667();
    }

    /** Takes the server player's place, look, motion, health, effects, hands and abilities (the integrated server's sync). */
    public void follow() {
        method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        method_36456(serverPlayer.method_36454());
        method_36457(serverPlayer.method_36455());
        method_18799(serverPlayer.method_18798());
        followLiving(serverPlayer);
        method_5660(serverPlayer.method_5715());
        method_6122(class_1268.field_5808, serverPlayer.method_6047());
        method_6122(class_1268.field_5810, serverPlayer.method_6079());
        method_31549().field_7479 = serverPlayer.method_31549().field_7479;
        method_31549().field_7477 = serverPlayer.method_31549().field_7477;
    }

    /** The player sees their arm swing. */
    @Override
    public void method_6104(class_1268 hand) {
        super.method_6104(hand);
        net.minecraft.client.main.Main.show("swing", hand == class_1268.field_5808 ? "main hand" : "off hand");
    }

    /** The client does not move its player by itself here: the server's player is the one that moves. */
    @Override
    public void method_5773() {
    }
}
