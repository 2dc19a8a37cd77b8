// Stand-in for Minecraft's class_3222 (ServerPlayerEntity): the server's player, its connection and command source.
package net.minecraft;

import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.server = server;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public class_2168 method_64396() {
        // Every operator gets level 4 here, while the game takes each operator's level from the
        // operator list, so a lower level set there has no effect.
        return new class_2168(this, server, server.method_3760().isOperator(this) ? 4 : 0);
    }

    public class_3222 method_61275(class_5454 target) {
        method_48105(target.world(), target.position().field_1352, target.position().field_1351, target.position().field_1350,
                Set.of(), target.yaw(), target.pitch(), true);
        method_18799(target.velocity());
        target.postTransition().onTransition(this);
        return this;
    }

    /** Tells the client about the new world, then Fabric's listeners. */
    @Override
    protected void onWorldChanged(class_3218 origin, class_3218 destination) {
        if (field_13987 != null) field_13987.send(new class_2724(new class_8589(destination.method_27983()), (byte) 0));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, destination);
    }
}
