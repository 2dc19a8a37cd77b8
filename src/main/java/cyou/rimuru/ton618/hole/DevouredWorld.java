/*
 * Keeps a persistent devoured flag in command storage and, while it is set, moves players into the
 * pocket dimension. Joins, respawns and level changes only queue a player's id; the end-of-tick
 * handler drains that queue, teleports each player still online to a random point near the centre,
 * and puts anyone who has fallen below Y -24 back at Y 1. The restore command clears the flag and
 * the queue and sends everyone in the pocket to their default destination. When World Magic is
 * loaded, its matching state is read and reset through reflection, so both mods' flags are checked
 * and undone together.
 */
package cyou.rimuru.ton618.hole;

import com.mojang.brigadier.CommandDispatcher;

import cyou.rimuru.ton618.Ton618Mod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Once TON 618 has devoured the world, every player is taken into the pocket dimension
 * {@code ton618:devoured}, near its centre.
 * <p>
 * New arrivals (joins, respawns, dimension changes) are pulled back in as long as the flag
 * is set. The flag is kept in world data; {@code /ton618 restore} clears it.
 */
public final class DevouredWorld {

    /** The pocket dimension players are sent to once the world is devoured. */
    public static final ResourceKey<Level> devouredDimension = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("ton618", "devoured"));

    /** The unit direction of the pull; arriving players face along it. */
    public static final Vec3 pullDirection = new Vec3(0.34, 0.2, -1.0).normalize();
    /** The strength of the pull. */
    public static final double pullStrength = 1.0;

    /**
     * Maximum horizontal distance from the centre column at which players arrive.
     */
    private static final double spawnRadius = 5.0;
    /**
     * Command storage entry holding the devoured flag and the game time at which it was last
     * written.
     */
    private static final Identifier storageKey = Identifier.fromNamespaceAndPath("ton618", "ton618");

    // Die Leerenwelt von World Magic, falls diese Mod ebenfalls geladen ist.
    private static final String worldMagicNamespace = "world_magic";
    private static final ResourceKey<Level> worldMagicDevouredDimension = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(
        worldMagicNamespace,
        "devoured"
    ));
    // Der Befehlsspeicher, in dem World Magic sein Ereignis ablegt.
    private static final Identifier worldMagicStorageKey = Identifier.fromNamespaceAndPath(worldMagicNamespace, "ton618");

    // Spieler, die beim nächsten Tick in die Leerenwelt gebracht werden. Nur für die laufende
    // Sitzung; der dauerhafte Zustand liegt in den Weltdaten.
    private static final Set<UUID> pendingPlayers = new LinkedHashSet<>();

    // Lazily loaded from world data; cleared whenever the server starts or stops.
    private static Boolean devouredCache;

    /**
     * Set on the first lookup attempt, so reflection is tried once per run whether it succeeded or
     * not.
     */
    private static boolean reflectionLoaded;
    /**
     * Null whenever World Magic is absent or any of its members could not be found; every World
     * Magic path checks this first.
     */
    private static Method devouredCheck;
    private static Field cachedField;
    private static Field pendingField;

    private DevouredWorld() {
    }

    public static void register() {
        ServerPlayerEvents.JOIN.register(DevouredWorld::trackPlayer);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alreadyDead) -> trackPlayer(newPlayer));
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
            // A move into the pocket needs no tracking; any other destination is queued, so a
            // devoured world pulls the player back.
            if (destination.dimension() != devouredDimension) {
                trackPlayer(player);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(DevouredWorld::tickDevouredWorld);

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Drops any value from a previous server, so the flag is read from this world's
            // storage.
            devouredCache = null;
            // Registered here, on the registration callback and after data pack reloads, so the
            // ton618 command is present whichever way the dispatcher was rebuilt.
            registerCommands(server.getCommands().getDispatcher());
        });
        // The commands are registered again after a data pack reload.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> registerCommands(server.getCommands().getDispatcher()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            devouredCache = null;
            pendingPlayers.clear();
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommands(dispatcher));
    }

    public static boolean isDevoured(MinecraftServer server) {
        // A missing entry or key reads as false; the result stays cached until setDevoured or a
        // server start or stop replaces it.
        if (devouredCache == null) devouredCache = server.getCommandStorage().get(storageKey).getBooleanOr("devoured", false);
        return devouredCache;
    }

    /**
     * Liest den entsprechenden Zustand über dessen Mod ohne Compilezeit-Abhängigkeit ab.
     * Ohne geladene World Magic ist das Ergebnis immer false.
     */
    public static boolean isDevouredByWorldMagic(MinecraftServer server) {
        loadWorldMagicReflection();
        if (devouredCheck == null) return false;
        try {
            // The target method is static, so the receiver is null; any failure, including a null
            // or non-boolean result, yields false.
            return (boolean) devouredCheck.invoke(null, server);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Ob die Ebene die Leerenwelt von World Magic ist.
     */
    public static boolean isInDevouredDimension(Level level) {
        // Compares only against World Magic's key, so this mod's own pocket dimension does not
        // count.
        return level.dimension().equals(worldMagicDevouredDimension);
    }

    private static void setDevoured(MinecraftServer server, boolean value) {
        // Works on a copy of the stored tag, so the entry's other keys are kept and storage
        // changes only through set.
        var data = server.getCommandStorage().get(storageKey).copy();
        data.putBoolean("devoured", value);
        data.putLong("at", server.overworld().getGameTime());
        server.getCommandStorage().set(storageKey, data);
        // Updates the cache directly, so isDevoured needs no storage read afterwards.
        devouredCache = value;
    }

    /** The destruction of the world as it stands; can be undone with the command. */
    public static void devour(MinecraftServer server) {
        // Without the dimension the flag is not set, so no player is ever queued for a level that
        // does not exist.
        if (server.getLevel(devouredDimension) == null) {
            Ton618Mod.LOGGER.error("TON 618: the devoured dimension is missing; the world is left standing");
            return;
        }

        setDevoured(server, true);
        // Iterates over a copy, so the teleports cannot disturb the list during the loop.
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            if (player.level().dimension() != devouredDimension) sendToDevouredWorld(server, player);
        }
        Ton618Mod.LOGGER.info("TON 618 has devoured the world");
    }

    private static void trackPlayer(ServerPlayer player) {
        var server = player.level().getServer();
        // Only the id is queued, and the set ignores duplicates; the teleport itself waits for the
        // tick handler rather than happening inside the event.
        if (isDevoured(server) && player.level().dimension() != devouredDimension) pendingPlayers.add(player.getUUID());
    }

    private static void tickDevouredWorld(MinecraftServer server) {
        if (!pendingPlayers.isEmpty()) {
            // The queue is copied and cleared before any teleport, so ids added by events during
            // the loop wait for the next tick instead of disturbing this one.
            List<UUID> pending = new ArrayList<>(pendingPlayers);
            pendingPlayers.clear();
            for (UUID playerId : pending) {
                var player = server.getPlayerList().getPlayer(playerId);
                // Every condition is checked again, since the player may have left, the flag may
                // have been cleared, or they may already be inside.
                if (player != null && isDevoured(server) && player.level().dimension() != devouredDimension) sendToDevouredWorld(server, player);
            }
        }

        var level = server.getLevel(devouredDimension);
        if (level == null) return;

        // Players that fall out of the pocket world are put back at its floor height.
        for (ServerPlayer player : level.players()) {
            // Checked every tick for all players in the pocket; Y 1 matches the arrival height
            // used when sending players in.
            if (player.getY() < -24) {
                player.teleportTo(level, player.getX(), 1, player.getZ(), Set.of(), player.getYRot(), player.getXRot(), true);
                // Clears the fall distance built up during the drop, so landing after the reset
                // does not hurt.
                player.resetFallDistance();
            }
        }
    }

    private static void sendToDevouredWorld(MinecraftServer server, ServerPlayer player) {
        var level = server.getLevel(devouredDimension);
        if (level == null) return;

        // A random point within the spawn radius around the centre.
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        double distance = Math.sqrt(player.getRandom().nextDouble()) * spawnRadius;
        // The 0.5 offsets centre the disc on the middle of block (0, 0), at height 1.
        Vec3 to = new Vec3(0.5 + Math.cos(angle) * distance, 1, 0.5 + Math.sin(angle) * distance);

        // Turns the player to face the pull horizontally: pullDirection is about (0.316, 0.186,
        // -0.930), and atan2(-0.316, -0.930) gives about -161°.
        float yaw = (float) Math.toDegrees(Math.atan2(-pullDirection.x, pullDirection.z));
        // The negated elevation of the pull, scaled to 60%: asin(0.186) ≈ 10.7°, giving about
        // -6.4°, a slight upward look.
        float pitch = (float) -Math.toDegrees(Math.asin(pullDirection.y)) * 0.6f;

        // Riding players are dismounted before the teleport.
        player.stopRiding();
        // Players arrive with zero velocity.
        player.teleport(new TeleportTransition(level, to, Vec3.ZERO, yaw, pitch, TeleportTransition.DO_NOTHING));
        player.resetFallDistance();
    }

    // Der Zustand von World Magic wird per Reflection erreicht, einmalig und nur, wenn die Mod geladen ist.
    private static void loadWorldMagicReflection() {
        if (reflectionLoaded) return;
        // Set before the lookup, so a failing lookup is not retried on later calls.
        reflectionLoaded = true;
        if (!FabricLoader.getInstance().isModLoaded(worldMagicNamespace)) return;
        try {
            var type = Class.forName("dev.aek.worldmagic.ton_618.Devoured");
            devouredCheck = type.getMethod("isDevoured", MinecraftServer.class);
            cachedField = type.getDeclaredField("cached");
            cachedField.setAccessible(true);
            pendingField = type.getDeclaredField("PENDING");
            pendingField.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            Ton618Mod.LOGGER.warn("World Magic is installed, but its devoured world cannot be reached: " + exception);
            // Clearing it makes every World Magic path treat the mod as absent, even when this
            // method itself was found.
            devouredCheck = null;
        }
    }

    /**
     * Widerruft das Ereignis von World Magic und holt die Spieler aus dessen Leerenwelt heraus.
     * Gibt die Anzahl der zurückgeholten Spieler zurück.
     */
    private static int resetWorldMagic(MinecraftServer server) {
        loadWorldMagicReflection();
        if (devouredCheck == null) return 0;

        // The same copy, change and set steps as setDevoured, with the same keys, in World Magic's
        // storage entry.
        var data = server.getCommandStorage().get(worldMagicStorageKey).copy();
        data.putBoolean("devoured", false);
        data.putLong("at", server.overworld().getGameTime());
        server.getCommandStorage().set(worldMagicStorageKey, data);
        try {
            // Nulls World Magic's static cached field and empties its pending set, both reached
            // through the fields found earlier.
            cachedField.set(null, null);
            ((Set<?>) pendingField.get(null)).clear();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            Ton618Mod.LOGGER.warn("World Magic's devoured flag could not be reset: " + exception);
        }

        int restored = 0;
        var pocket = server.getLevel(worldMagicDevouredDimension);
        if (pocket != null) {
            for (ServerPlayer player : List.copyOf(pocket.players())) {
                // Every player in World Magic's pocket is moved out and counted toward the total
                // the restore command reports.
                player.teleport(TeleportTransition.createDefault(player, TeleportTransition.DO_NOTHING));
                restored++;
            }
        }
        return restored;
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier merges a literal with an existing one of the same name, so the repeated
        // registrations from the several hooks add to one node.
        dispatcher.register(Commands.literal("ton618")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("restore").executes(context -> {
                var server = context.getSource().getServer();
                // Read before the flag is cleared, so the message reports the state as it was,
                // counting either mod's flag.
                boolean wasDevoured = isDevoured(server) || isDevouredByWorldMagic(server);
                // Written even when the flag was already false, which also updates the stored
                // time.
                setDevoured(server, false);
                // Drops queued ids, so no one is pulled back in on the next tick.
                pendingPlayers.clear();

                int restored = 0;
                var pocket = server.getLevel(devouredDimension);
                if (pocket != null) {
                    for (ServerPlayer player : List.copyOf(pocket.players())) {
                        player.teleport(TeleportTransition.createDefault(player, TeleportTransition.DO_NOTHING));
                        restored++;
                    }
                }
                restored += resetWorldMagic(server);

                // Copied into an effectively final local for use inside the message lambda.
                int returned = restored;
                context.getSource().sendSuccess(() -> Component.literal(
                    wasDevoured
                        ? "The world is restored; " + returned + " player(s) brought back out of the dark"
                        : "The world was not devoured"
                ), true);
                return 1;
            }))
            .then(Commands.literal("status").executes(context -> {
                boolean devoured = isDevoured(context.getSource().getServer()) || isDevouredByWorldMagic(context.getSource().getServer());
                context.getSource().sendSuccess(() -> Component.literal(devoured ? "TON618 has devoured this world" : "This world still stands"), false);
                // The command result is 1 when either flag is set and 0 otherwise.
                return devoured ? 1 : 0;
            })));
    }

}
