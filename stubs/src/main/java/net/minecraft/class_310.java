// Stand-in for Minecraft's class_310 (MinecraftClient): the client's world, player, connection, task queue, sounds, textures, HUD and frame.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_310 implements Executor {
    /** Frames the loading screen stays up after the client enters a world. */
    private static final int LOADING_FRAMES = 3;
    /** One frame is drawn right after each tick, so the frame is at the start of the next tick. */
    private static final float TICK_PROGRESS = 0.0F;
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_4184 camera = new class_4184();
    private final class_918 itemRenderer = new class_918();
    private final List<BooleanSupplier> handHidden = new ArrayList<>();
    private final class_329 inGameHud;
    private final class_3928 loadingScreen = new class_3928();
    private MinecraftServer server;
    private class_3222 serverPlayer;
    private class_634 networkHandler;
    private long ticks;
    private int loadingFrames;
    private class_332 lastFrame = new class_332();

    /** Made before the mods start: the HUD's vanilla elements are registered here. */
    public class_310() {
        instance = this;
        inGameHud = new class_329(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Joins the integrated server's world as its player. */
    public void connect(MinecraftServer server, class_2535 connection, class_3222 serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.networkHandler = new class_634(this, connection);
        switchWorld(serverPlayer.method_51469().method_27983());
    }

    /** Enters a world: sounds stop, as when the game changes worlds, and the loading screen shows for a few frames. */
    void switchWorld(class_5321<class_1937> key) {
        soundManager.method_4881();
        field_1687 = new class_638(server.method_3847(key));
        field_1724 = new class_746(field_1687, serverPlayer);
        field_1687.method_8649(field_1724);
        loadingFrames = LOADING_FRAMES;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean method_18854() {
        return true;
    }

    public boolean method_1493() {
        return false;
    }

    /** Client ticks so far. */
    public long ticks() {
        return ticks;
    }

    /**
     * One client tick: the player follows the server's, received payloads are handled, queued tasks run, the sound
     * manager ticks its moving sounds, then END_CLIENT_TICK fires.
     */
    public void tick() {
        if (networkHandler == null) return;
        ticks++;
        if (field_1724 != null) field_1724.follow();
        networkHandler.processIncoming();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * One frame: with a world, the camera goes to the player's eye, WorldRenderEvents.LAST fires, the held item draws
     * unless the hand is hidden, then every HUD element draws into a fresh draw context; the loading screen draws on
     * top while it is up. The frame's text and fills are kept.
     */
    public void render() {
        class_332 context = new class_332();
        class_9779 tickCounter = new class_9779(TICK_PROGRESS);
        if (field_1687 != null && field_1724 != null) {
            class_243 eye = field_1724.method_33571();
            camera.update(eye, eye.method_1019(field_1724.method_5828(TICK_PROGRESS)));
            Matrix4f view = new Matrix4f().rotation(new Quaternionf()
                    .rotationYXZ((float) Math.PI - (float) Math.toRadians(field_1724.method_36454()),
                            -(float) Math.toRadians(field_1724.method_36455()), 0.0F).conjugate());
            Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0), 854.0F / 480.0F, 0.05F, 1024.0F);
            WorldRenderEvents.LAST.invoker().onLast(new Frame(camera, tickCounter, new class_4587(), view, projection));
            boolean hidden = handHidden.stream().anyMatch(BooleanSupplier::getAsBoolean);
            itemRenderer.renderHeld(hidden ? class_1799.field_8037 : field_1724.method_6047());
            HudElementRegistry.render(context, tickCounter);
            if (loadingFrames > 0) {
                loadingFrames--;
                loadingScreen.method_25394(context, 0, 0, TICK_PROGRESS);
            }
        }
        lastFrame = context;
    }

    /** The first-person hand (the held item) is not drawn while any of these tests holds. */
    public void hideHand(BooleanSupplier hidden) {
        handHidden.add(hidden);
    }

    /** The frame's camera. */
    public class_4184 camera() {
        return camera;
    }

    /** The item renderer (the held item is drawn in each frame). */
    public class_918 itemRenderer() {
        return itemRenderer;
    }

    /** The strings the last frame drew, in order. */
    public List<String> lastFrameText() {
        return lastFrame.texts();
    }

    /** The last frame's draw context (its text and fills). */
    public class_332 lastFrame() {
        return lastFrame;
    }

    /** A message to a player: the HUD shows it when the player is this client's (either side of it). */
    void receiveMessage(class_1657 player, class_2561 message, boolean overlay) {
        if (player == field_1724 || (player == serverPlayer && serverPlayer != null)) {
            inGameHud.addMessage(message, overlay);
            Main.show(overlay ? "action bar" : "chat", message.getString());
        }
    }

    /** The connection closes: DISCONNECT fires while the client still has its world, then it leaves it. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        networkHandler.connection().close();
        soundManager.method_4881();
        field_1687 = null;
        field_1724 = null;
    }

    /** What a world render event sees of the frame. */
    private record Frame(class_4184 camera, class_9779 tickCounter, class_4587 matrixStack, Matrix4f positionMatrix,
                         Matrix4f projectionMatrix) implements WorldRenderContext {
    }
}
