// Stand-in for the game's launcher (with Fabric Loader's part): boots the mods, the integrated server, one player
// and the client, then plays typed lines as the player's or the host's actions, printing what the player sees.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_10712;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private static Main current;
    private final boolean echo;
    private final List<String> transcript = new ArrayList<>();
    /** Verbs that mods and libraries add to the console, e.g. a menu's. */
    private final Map<String, Consumer<List<String>>> verbs = new HashMap<>();
    private final MinecraftServer server = new MinecraftServer();
    private final class_310 client = new class_310();
    private class_3222 player;
    private boolean stopped;

    private Main(boolean echo) {
        this.echo = echo;
    }

    /** The start: boots into ./run (or the folder given), then reads one action a line until quit or end of input. */
    public static void main(String[] args) throws IOException {
        Main game = boot(Path.of(args.length > 0 ? args[0] : "run"), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !game.stopped && (line = in.readLine()) != null; ) {
            if (!line.isBlank()) game.run(line.trim());
        }
        if (!game.stopped) game.run("quit");
    }

    /** Boots the game with its folder (config/ and logs/ go there); the tests use this too. */
    public static Main boot(Path gameDir) {
        return boot(gameDir, false);
    }

    private static Main boot(Path gameDir, boolean echo) {
        Main game = new Main(echo);
        current = game;
        FabricLoaderImpl.INSTANCE.load(gameDir);
        FabricLoaderImpl.INSTANCE.runEntrypoints();
        game.server.start();
        class_2535 connection = new class_2535();
        game.server.method_3760().setOperator("Player", true);
        game.player = game.server.connect(connection, "Player");
        game.client.connect(game.server, connection, game.player);
        return game;
    }

    /** Something the player sees or hears, e.g. ("action bar", text); printed as "[kind] text". */
    public static void show(String kind, String text) {
        if (current == null) return;
        String line = "[" + kind + "] " + text;
        current.transcript.add(line);
        if (current.echo) System.out.println(line);
    }

    /** Adds a console verb; the handler gets the words after it. */
    public static void addVerb(String verb, Consumer<List<String>> handler) {
        current.verbs.put(verb, handler);
    }

    /** Plays one typed line and returns what it printed. */
    public List<String> run(String line) {
        int from = transcript.size();
        if (echo) System.out.println("> " + line);
        String[] words = line.split("\\s+");
        try {
            if (stopped) {
                show("error", "The game has stopped");
            } else if (line.startsWith("/")) {
                server.method_3734().method_44252(player.method_64396(), line.substring(1));
            } else {
                switch (words[0]) {
                    case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "op" -> server.method_3760().setOperator("Player", words[1].equals("on"));
                    case "spawn" -> spawn(Integer.parseInt(words[1]));
                    case "status" -> show("status", status());
                    case "hud" -> client.lastFrameText().forEach(text -> show("hud", text));
                    case "hold" -> hold(words[1]);
                    case "use" -> {
                        if (words.length > 1 && words[1].equals("mob")) useOnMob(); else use();
                    }
                    case "sneak" -> {
                        player.method_5660(words[1].equals("on"));
                        client.field_1724.follow();
                    }
                    case "quit" -> quit();
                    default -> {
                        Consumer<List<String>> verb = verbs.get(words[0]);
                        if (verb == null) show("error", "Unknown action: " + words[0]);
                        else verb.accept(List.of(words).subList(1, words.length));
                    }
                }
            }
        } catch (RuntimeException e) {
            show("error", e.toString());
            if (!echo) throw e;
        }
        return List.copyOf(transcript.subList(from, transcript.size()));
    }

    /** Game ticks: the server's, then the client's, then one frame. */
    private void tick(int count) {
        for (int i = 0; i < count && !stopped; i++) {
            server.tick();
            client.tick();
            client.render();
        }
    }

    /** Mobs on the surface in a ring 6 to 14 blocks around the player. */
    private void spawn(int count) {
        class_3218 world = player.method_51469();
        for (int i = 0; i < count; i++) {
            double angle = player.method_59922().method_43058() * Math.PI * 2;
            double distance = 6 + player.method_59922().method_43058() * 8;
            double x = player.method_23317() + Math.cos(angle) * distance, z = player.method_23321() + Math.sin(angle) * distance;
            class_1308 mob = new class_1308(world);
            mob.method_5814(x, world.method_8624(null, (int) Math.floor(x), (int) Math.floor(z)), z);
            world.method_8649(mob);
        }
        show("status", count + " mob(s) spawned");
    }

    /** Puts an item of that name (any namespace) in the player's main hand; "empty" empties it. */
    private void hold(String name) {
        class_1799 stack = class_1799.field_8037;
        if (!name.equals("empty")) {
            class_2960 id = class_7923.field_41178.method_10235().stream().filter(i -> i.method_12832().equals(name))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No item " + name));
            stack = new class_1799(class_7923.field_41178.method_10223(id));
        }
        player.method_6122(class_1268.field_5808, stack);
        client.field_1724.follow();
        if (!stack.method_7960()) {
            show("held", stack.method_7909().method_63680().getString());
            stack.method_7909().method_67187(stack, class_1792.class_9635.field_51353, class_10712.field_56318,
                    line -> show("tooltip", line.getString()), class_1836.field_41070);
        }
    }

    /** A right-click in the air: the held item is used on the client, then on the server. */
    private void use() {
        class_1792 item = client.field_1724.method_6047().method_7909();
        item.method_7836(client.field_1687, client.field_1724, class_1268.field_5808);
        item.method_7836(player.method_51469(), player, class_1268.field_5808);
    }

    /** A right-click on the nearest mob: Fabric's callback first; when it passes, the item is used as in the air. */
    private void useOnMob() {
        class_1297 mob = player.method_51469().entities().stream()
                .filter(e -> e instanceof class_1309 && !(e instanceof class_1657) && e.method_5805())
                .min(Comparator.comparingDouble(e -> e.method_73189().method_1025(player.method_73189()))).orElse(null);
        if (mob == null) {
            show("error", "No mob around");
            return;
        }
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687,
                class_1268.field_5808, mob, new class_3966(mob));
        if (result == class_1269.field_5811) use();
    }

    private String status() {
        class_3218 world = player.method_51469();
        long mobs = 0;
        for (class_1297 e : world.method_27909()) {
            if (e instanceof class_1309 living && !(e instanceof class_1657) && living.method_5805()) mobs++;
        }
        class_243 camera = client.camera().method_71156();
        return String.format(Locale.ROOT, "Player at (%.1f, %.1f, %.1f) in %s, health %.1f, mobs alive: %d, blocks removed: %d"
                        + ", camera at (%.1f, %.1f, %.1f)",
                player.method_23317(), player.method_23318(), player.method_23321(), world.method_27983().method_29177(),
                player.method_6032(), mobs, world.blocksRemoved(), camera.field_1352, camera.field_1351, camera.field_1350);
    }

    /** The server stops, then the client disconnects (DISCONNECT fires while it still has its world) and leaves its world. */
    private void quit() {
        server.stop();
        client.disconnect();
        stopped = true;
        show("status", "The game has stopped");
    }

    public MinecraftServer server() {
        return server;
    }

    public class_310 client() {
        return client;
    }

    public class_3222 player() {
        return player;
    }

    public boolean stopped() {
        return stopped;
    }
}
