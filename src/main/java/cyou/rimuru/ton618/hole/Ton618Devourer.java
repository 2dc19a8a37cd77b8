/*
 * Keeps a saved "devoured" flag and, while it is set, moves every player who is outside the mod's
 * own dimension to a random spot inside it. Player join, respawn and world-change events only put
 * player UUIDs in a queue. The end-of-tick handler then empties that queue through scatterPlayer
 * and puts anyone below the floor back on top of it. The flag is read lazily into cachedDevoured
 * and is written only through setDevoured. The ton618 command can clear this flag and the World
 * Magic one, reached by reflection, and send players out of both dimensions.
 */
package cyou.rimuru.ton618.hole;

import com.mojang.brigadier.CommandDispatcher;

import cyou.rimuru.ton618.Ton618Mod;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * TON 618 swallows the world: once devoured, every player outside the devoured
 * dimension is sent into it. The flag lives in the server's command storage.
 */
public final class Ton618Devourer {
    private Ton618Devourer() {}

    // Our own empty dimension.
    public static final class_5321<class_1937> DEVOURED_WORLD = class_5321.method_29179(
            class_7924.field_41223, class_2960.method_60655("ton618", "devoured"));

    // The direction arriving players face.
    public static final class_243 DIRECTION = new class_243(0.34, 0.2, -1.0).method_1029();

    /** How high a person arrives in the devoured dimension. */
    public static final double SPAWN_HEIGHT = 1.0;

    /** How wide the arriving players are spread around the middle of the floor. */
    private static final double SPAWN_RADIUS = 5.0;

    /**
     * Key of the command-storage compound that holds the "devoured" boolean and an "at" value.
     */
    private static final class_2960 DATA_ID = class_2960.method_60655("ton618", "ton618");

    /**
     * Null means the stored flag has not been read yet. It is reset on server start and stop, so a
     * newly opened world reads its own value.
     */
    private static Boolean cachedDevoured;

    // World Magic keeps its own devoured world; when it is installed it is
    // read and reset through reflection.
    private static final String WORLD_MAGIC_MOD_ID = "world_magic";
    private static final class_5321<class_1937> WORLD_MAGIC_DEVOURED_WORLD = class_5321.method_29179(
            class_7924.field_41223, class_2960.method_60655("world_magic", "devoured"));
    private static final class_2960 WORLD_MAGIC_DATA_ID =
            class_2960.method_60655("world_magic", "ton618");

    /**
     * Set on the first call to resolveWorldMagic, so the lookup is tried once per process even
     * when it fails. Callers test only isDevouredMethod to decide whether reflection is usable.
     */
    private static boolean reflectionResolved;
    private static java.lang.reflect.Method isDevouredMethod;
    private static java.lang.reflect.Field cachedField;
    private static java.lang.reflect.Field pendingField;

    // Players waiting to be sent into the devoured dimension on the next tick.
    private static final Set<UUID> pendingPlayers = new LinkedHashSet<>();

    /**
     * The three player events only queue a UUID and never move anyone inside the callback. The
     * move happens in the end-of-tick handler.
     */
    public static void register() {
        ServerPlayerEvents.JOIN.register(player -> queueDevouredPlayer(player));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> queueDevouredPlayer(newPlayer));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            // A move into the devoured dimension itself is not queued. Scattering a player fires
            // this event too, so without the check the player would be queued again on every move.
            if (destination.method_27983() != DEVOURED_WORLD) {
                queueDevouredPlayer(player);
            }
        });

        // The falling itself.
        ServerTickEvents.END_SERVER_TICK.register(Ton618Devourer::onServerTick);

        // Commands are registered from three events. Brigadier's register merges a literal into
        // any existing node of the same name, so repeat calls add no duplicate "ton618" node.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            cachedDevoured = null;
            registerCommands(server.method_3734().method_9235());
        });
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) ->
                registerCommands(server.method_3734().method_9235()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            cachedDevoured = null;
            pendingPlayers.clear();
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
    }

    public static boolean isDevoured(MinecraftServer server) {
        // The flag is read from storage only on the first call after a reset, and a missing flag
        // reads as false. Every later call returns the cached value until setDevoured or a
        // lifecycle reset changes it.
        if (cachedDevoured == null) {
            cachedDevoured = server.method_22827().method_22546(DATA_ID).method_68566("devoured", false);
        }
        return cachedDevoured;
    }

    /** True when World Magic reports its world as devoured. */
    public static boolean isDevouredByWorldMagic(MinecraftServer server) {
        resolveWorldMagic();
        // Null here means World Magic is not loaded or its class could not be resolved, so its
        // world counts as not devoured.
        if (isDevouredMethod == null) return false;
        try {
            return (Boolean) isDevouredMethod.invoke(null, server);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any reflective failure is treated as "not devoured", and this includes a null
            // Boolean that fails to unbox.
            return false;
        }
    }

    /** True in World Magic's devoured dimension. */
    public static boolean isInDevouredWorld(class_1937 level) {
        return level.method_27983().equals(WORLD_MAGIC_DEVOURED_WORLD);
    }

    private static void setDevoured(MinecraftServer server, boolean devoured) {
        // The write starts from the stored compound, so other entries in it are carried over. Only
        // "devoured" and "at" are rewritten, and the same value is then put into the cache.
        class_2487 tag = server.method_22827().method_22546(DATA_ID).method_10553();
        tag.method_10556("devoured", devoured);
        tag.method_10544("at", server.method_30002().method_75260());
        server.method_22827().method_22547(DATA_ID, tag);
        cachedDevoured = devoured;
    }

    /** Declares the world devoured. */
    public static void devourWorld(MinecraftServer server) {
        // The flag is set only when the target dimension exists. Otherwise, players who join later
        // would be queued but could never be moved.
        if (server.method_3847(DEVOURED_WORLD) == null) {
            Ton618Mod.LOGGER.error("TON 618: the devoured dimension is missing; the world is left standing");
            return;
        }
        setDevoured(server, true);

        // The loop runs over a copy of the player list because scatterPlayer moves players between
        // worlds while it runs.
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
            if (player.method_51469().method_27983() != DEVOURED_WORLD) scatterPlayer(server, player);
        }
        Ton618Mod.LOGGER.info("TON 618 has devoured the world");
    }

    private static void queueDevouredPlayer(class_3222 player) {
        // Players are queued only while the flag is set and only when they are outside the
        // devoured dimension.
        if (!isDevoured(player.method_51469().method_8503())
                || player.method_51469().method_27983() == DEVOURED_WORLD) return;

        // Because the set dedupes, a join followed by a world change in the same tick still queues
        // the player once, and the set keeps arrival order.
        pendingPlayers.add(player.method_5667());
    }

    private static void onServerTick(MinecraftServer server) {
        if (!pendingPlayers.isEmpty()) {
            // The queue is copied and cleared before the loop, so changes made while scattering
            // don't break the iteration. The state is checked again per player because the player
            // may have left, or the flag may have changed since the player was queued.
            List<UUID> players = new ArrayList<>(pendingPlayers);
            pendingPlayers.clear();

            for (UUID id : players) {
                class_3222 player = server.method_3760().method_14602(id);
                if (player == null || !isDevoured(server)
                        || player.method_51469().method_27983() == DEVOURED_WORLD) continue;

                scatterPlayer(server, player);
            }
        }

        class_3218 level = server.method_3847(DEVOURED_WORLD);
        if (level == null) return;
        for (class_3222 player : level.method_18456()) {
            // The check uses a fixed y of -24. The player is set back to SPAWN_HEIGHT at the same
            // x and z, with the same rotation.
            if (player.method_23318() < -24.0) {
                // Anyone who drops below the floor is put back on top of it.
                player.method_48105(level, player.method_23317(), SPAWN_HEIGHT, player.method_23321(), Set.of(),
                        player.method_36454(), player.method_36455(), true);
                player.method_38785();
            }
        }
    }

    /** Sends a player to a random spot around the middle of our empty dimension. */
    private static void scatterPlayer(MinecraftServer server, class_3222 player) {
        class_3218 destination = server.method_3847(DEVOURED_WORLD);
        if (destination == null) return;

        // The angle is uniform over a full turn. The square root of a uniform value spreads points
        // evenly over the disc's area instead of bunching them at the centre. For example, a draw
        // of 0.25 gives a distance of 0.5 × 5 = 2.5.
        double angle = player.method_59922().method_43058() * Math.PI * 2.0;
        double distance = Math.sqrt(player.method_59922().method_43058()) * SPAWN_RADIUS;
        // The 0.5 offsets centre the disc on the middle of block (0, 0).
        class_243 target = new class_243(0.5 + Math.cos(angle) * distance, SPAWN_HEIGHT,
                0.5 + Math.sin(angle) * distance);
        // The facing comes from DIRECTION, which is normalised to about (0.316, 0.186, -0.930).
        // The yaw is atan2(-0.316, -0.930) ≈ -161.2°. The pitch is -asin(0.186) ≈ -10.7°, scaled
        // by 0.6 to about -6.4°.
        float yaw = (float) Math.toDegrees(Math.atan2(-DIRECTION.field_1352, DIRECTION.field_1350));
        float pitch = (float) -Math.toDegrees(Math.asin(DIRECTION.field_1351)) * 0.6F;
        player.method_5848();
        player.method_61275(new class_5454(destination, target, class_243.field_1353, yaw, pitch,
                class_5454.field_52245));
        player.method_38785();
    }

    private static void resolveWorldMagic() {
        if (reflectionResolved) return;
        // The flag is set before the checks, so a missing mod or a failed lookup is not retried.
        reflectionResolved = true;
        if (!FabricLoader.getInstance().isModLoaded(WORLD_MAGIC_MOD_ID)) return;
        try {
            Class<?> devoured = Class.forName("dev.aek.worldmagic.ton_618.Devoured");
            isDevouredMethod = devoured.getMethod("isDevoured", MinecraftServer.class);
            cachedField = devoured.getDeclaredField("cached");
            cachedField.setAccessible(true);
            pendingField = devoured.getDeclaredField("PENDING");
            pendingField.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Ton618Mod.LOGGER.warn("World Magic is installed, but its devoured world cannot be reached: " + ex);
            // Only the method is cleared on failure. Both fields are used only after
            // isDevouredMethod has been checked, so a partly resolved lookup is never used.
            isDevouredMethod = null;
        }
    }

    private static int restoreWorldMagic(MinecraftServer server) {
        resolveWorldMagic();
        // Returns 0 players restored when World Magic cannot be reached, and leaves its storage
        // untouched.
        if (isDevouredMethod == null) return 0;

        // World Magic's stored flag is set to false in the same way as setDevoured. Its static
        // "cached" field is nulled and its PENDING set is emptied, so the change in storage is
        // what it sees next.
        class_2487 tag = server.method_22827().method_22546(WORLD_MAGIC_DATA_ID).method_10553();
        tag.method_10556("devoured", false);
        tag.method_10544("at", server.method_30002().method_75260());
        server.method_22827().method_22547(WORLD_MAGIC_DATA_ID, tag);
        try {
            cachedField.set(null, null);
            ((java.util.Set<?>) pendingField.get(null)).clear();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Ton618Mod.LOGGER.warn("World Magic's devoured flag could not be reset: " + ex);
        }

        int restored = 0;
        class_3218 magicLevel = server.method_3847(WORLD_MAGIC_DEVOURED_WORLD);
        if (magicLevel != null) {
            // A copy of the list is used because each transfer removes the player from this
            // level's list during the loop.
            for (class_3222 player : List.copyOf(magicLevel.method_18456())) {
                player.method_61275(class_5454.method_74892(player, class_5454.field_52245));
                restored++;
            }
        }
        return restored;
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("ton618")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .then(class_2170.method_9247("restore").executes(context -> {
                    MinecraftServer server = context.getSource().method_9211();
                    // The earlier state is captured before clearing, so the message can say
                    // whether anything was actually devoured.
                    boolean wasDevoured = isDevoured(server) || isDevouredByWorldMagic(server);
                    setDevoured(server, false);
                    // The queue is emptied too, so players queued earlier are not sent back in on
                    // the next tick.
                    pendingPlayers.clear();

                    int restored = 0;
                    class_3218 level = server.method_3847(DEVOURED_WORLD);
                    if (level != null) {
                        for (class_3222 player : List.copyOf(level.method_18456())) {
                            player.method_61275(class_5454.method_74892(player, class_5454.field_52245));
                            restored++;
                        }
                    }
                    restored += restoreWorldMagic(server);
                    int total = restored;
                    context.getSource().method_9226(() -> class_2561.method_43470(wasDevoured
                            ? "The world is restored; " + total + " player(s) brought back out of the dark"
                            : "The world was not devoured"), true);
                    // Returns 1 in both cases. Only "status" reports the state through its result.
                    return 1;
                }))
                .then(class_2170.method_9247("status").executes(context -> {
                    MinecraftServer server = context.getSource().method_9211();
                    boolean devoured = isDevoured(server) || isDevouredByWorldMagic(server);
                    context.getSource().method_9226(() -> class_2561.method_43470(devoured
                            ? "TON618 has devoured this world"
                            : "This world still stands"), false);
                    // The result is 1 when either world is devoured and 0 otherwise.
                    return devoured ? 1 : 0;
                })));
    }
}
