// Stand-in for Fabric Loader's implementation: reads fabric.mod.json files and runs their entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private Path gameDir = Path.of(".");
    /** Every mod's entrypoints by kind ("main", "client"), by mod id, in classpath order. */
    private final Map<String, Map<String, List<String>>> mods = new LinkedHashMap<>();

    private FabricLoaderImpl() {
    }

    /** Reads every fabric.mod.json on the classpath. */
    public void load(Path gameDir) {
        this.gameDir = gameDir;
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    Map<String, List<String>> entrypoints = new LinkedHashMap<>();
                    JsonObject declared = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                    for (String kind : declared.keySet()) {
                        List<String> classes = new ArrayList<>();
                        // Each entry must be a class-name string here; Fabric Loader also accepts
                        // objects with a value and an adapter.
                        for (JsonElement e : declared.getAsJsonArray(kind)) classes.add(e.getAsString());
                        entrypoints.put(kind, classes);
                    }
                    // A later file with the same id replaces the earlier one here; Fabric Loader
                    // rejects duplicate mod ids.
                    mods.put(json.get("id").getAsString(), entrypoints);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs every mod's "main" entrypoints, then every "client" one, as the loader does for a client. */
    public void runEntrypoints() {
        for (Map<String, List<String>> entrypoints : mods.values()) {
            for (String name : entrypoints.getOrDefault("main", List.of())) ((ModInitializer) create(name)).onInitialize();
        }
        for (Map<String, List<String>> entrypoints : mods.values()) {
            for (String name : entrypoints.getOrDefault("client", List.of())) ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only ids read from fabric.mod.json count here; Fabric Loader also reports built-in ids
        // such as minecraft.
        return mods.containsKey(id);
    }
}
