// Stand-in for Minecraft's integrated server: its worlds (the overworld and the datapack dimensions), players, commands and tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_4565;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

public class MinecraftServer {
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60656("overworld"));
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_4565 storage = new class_4565();
    private final class_5455 registries = new class_5455();
    private final class_1928 gameRules = new class_1928();

    /** Loads the data files, makes the worlds and registers the commands. */
    public void start() {
        class_2370<class_8110> damageTypes = new class_2370<>(class_7924.field_42534);
        for (class_2960 file : class_3300.INSTANCE.method_14488("data", ".json")) {
            if (file.method_12832().startsWith("damage_type/")) {
                // Only message_id is read; the game's damage type files also carry required
                // scaling and exhaustion fields, which this stub ignores.
                class_2378.method_10230(damageTypes, idOf(file, "damage_type/"),
                        new class_8110(json(file).get("message_id").getAsString()));
            }
        }
        registries.put(class_7924.field_42534, damageTypes);

        // The host's overworld: bedrock, stone, dirt and grass, 64 blocks tall.
        List<class_2680> layers = new ArrayList<>();
        layers.add(class_2246.field_9987.method_9564());
        for (int i = 0; i < 28; i++) layers.add(class_2246.field_10340.method_9564());
        for (int i = 0; i < 2; i++) layers.add(class_2246.field_10566.method_9564());
        layers.add(class_2246.field_10219.method_9564());
        while (layers.size() < 64) layers.add(class_2246.field_10124.method_9564());
        // The game's overworld is generated terrain from y -64 up to 320; this stub's is flat, 64
        // layers starting at y 0.
        worlds.put(OVERWORLD, new class_3218(this, OVERWORLD, 0, layers.toArray(new class_2680[0])));
        for (class_2960 file : class_3300.INSTANCE.method_14488("data", ".json")) {
            if (file.method_12832().startsWith("dimension/")) loadDimension(idOf(file, "dimension/"), json(file));
        }

        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157() { },
                class_2170.class_5364.field_25419);
        // The game also fires SERVER_STARTING before its worlds load; this stub fires only
        // SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** A datapack dimension: its type gives min_y and height, its flat generator the layers from the bottom. */
    private void loadDimension(class_2960 id, JsonObject dimension) {
        class_2960 typeId = class_2960.method_60654(dimension.get("type").getAsString());
        JsonObject type = json(class_2960.method_60655(typeId.method_12836(), "dimension_type/" + typeId.method_12832() + ".json"));
        int minY = type.get("min_y").getAsInt();
        int height = type.get("height").getAsInt();
        List<class_2680> layers = new ArrayList<>();
        for (JsonElement e : dimension.getAsJsonObject("generator").getAsJsonObject("settings").getAsJsonArray("layers")) {
            class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(e.getAsJsonObject().get("block").getAsString()));
            if (block == null) throw new IllegalStateException("Unknown block in dimension " + id + ": " + e);
            for (int i = 0; i < e.getAsJsonObject().get("height").getAsInt(); i++) layers.add(block.method_9564());
        }
        while (layers.size() < height) layers.add(class_2246.field_10124.method_9564());
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        worlds.put(key, new class_3218(this, key, minY, layers.subList(0, height).toArray(new class_2680[0])));
    }

    private static class_2960 idOf(class_2960 file, String folder) {
        String path = file.method_12832();
        return class_2960.method_60655(file.method_12836(), path.substring(folder.length(), path.length() - ".json".length()));
    }

    private static JsonObject json(class_2960 file) {
        try (var reader = new InputStreamReader(class_3300.INSTANCE.open(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** Where players spawn: the middle of block (0, 0) of the overworld, on its surface. */
    public class_243 spawnPoint() {
        // The game reads the spawn position saved with the world; this stub fixes it above block
        // (0, 0).
        return new class_243(0.5, method_30002().method_8624(null, 0, 0), 0.5);
    }

    /** A player joins: placed at the spawn point, then the join events run. */
    public class_3222 connect(class_2535 connection, String name) {
        class_3218 overworld = method_30002();
        class_3222 player = new class_3222(this, overworld, name);
        class_243 spawn = spawnPoint();
        player.method_5814(spawn.field_1352, spawn.field_1351, spawn.field_1350);
        overworld.method_8649(player);
        playerManager.method_14571().add(player);
        class_3244 handler = new class_3244(this, connection, player);
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        // Fabric's INIT connection event, fired in the game before JOIN, is not fired here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() { }, this);
        return player;
    }

    /** One tick: what the clients sent, then every world, then Fabric's end-of-tick listeners. */
    public void tick() {
        for (class_3222 player : List.copyOf(playerManager.method_14571())) player.field_13987.processIncoming();
        worlds.values().forEach(class_3218::tick);
        // No START_SERVER_TICK fires here, while the game fires it before each tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stops: the stopping listeners, the players' connections closed, then the stopped listeners. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : playerManager.method_14571()) player.field_13987.connection().close();
        playerManager.method_14571().clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(OVERWORLD);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_4565 method_22827() {
        return storage;
    }

    public class_5455 registries() {
        return registries;
    }

    public class_1928 gameRules() {
        return gameRules;
    }
}
