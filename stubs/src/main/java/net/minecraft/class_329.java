// Stand-in for Minecraft's class_329 (InGameHud): the chat and action-bar lines the player got, and the vanilla HUD elements.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;

public class class_329 {
    /** Chat lines show for 200 ticks, at most 10 at a time; the action bar for 60 ticks. */
    private static final int CHAT_TICKS = 200, CHAT_LINES = 10, OVERLAY_TICKS = 60;
    private static final int WHITE = 0xFFFFFFFF;
    private final class_310 client;
    private final List<Line> chat = new ArrayList<>();
    private Line overlay;

    /** Registers the vanilla elements, in the game's order; the client makes this before the mods start. */
    public class_329(class_310 client) {
        this.client = client;
        HudElementRegistry.clear();
        // Nine of the vanilla elements registered here draw nothing, while the game draws the
        // crosshair, armor, air, mount health, info bar, experience level, held-item tooltip, boss
        // bar and scoreboard.
        HudElementRegistry.addLast(VanillaHudElements.CROSSHAIR, nothing());
        HudElementRegistry.addLast(VanillaHudElements.HOTBAR, this::renderHotbar);
        HudElementRegistry.addLast(VanillaHudElements.ARMOR_BAR, nothing());
        HudElementRegistry.addLast(VanillaHudElements.HEALTH_BAR, this::renderHealth);
        HudElementRegistry.addLast(VanillaHudElements.FOOD_BAR, this::renderFood);
        HudElementRegistry.addLast(VanillaHudElements.AIR_BAR, nothing());
        HudElementRegistry.addLast(VanillaHudElements.MOUNT_HEALTH, nothing());
        HudElementRegistry.addLast(VanillaHudElements.INFO_BAR, nothing());
        HudElementRegistry.addLast(VanillaHudElements.EXPERIENCE_LEVEL, nothing());
        HudElementRegistry.addLast(VanillaHudElements.HELD_ITEM_TOOLTIP, nothing());
        HudElementRegistry.addLast(VanillaHudElements.STATUS_EFFECTS, this::renderStatusEffects);
        HudElementRegistry.addLast(VanillaHudElements.BOSS_BAR, nothing());
        HudElementRegistry.addLast(VanillaHudElements.SCOREBOARD, nothing());
        HudElementRegistry.addLast(VanillaHudElements.OVERLAY_MESSAGE, this::renderOverlayMessage);
        HudElementRegistry.addLast(VanillaHudElements.CHAT, this::renderChat);
    }

    private static HudElement nothing() {
        return (context, tickCounter) -> { };
    }

    /** A message the player got: a chat line, or the action bar when {@code overlay}. */
    public void addMessage(class_2561 message, boolean overlay) {
        Line line = new Line(message.getString(), client.ticks());
        if (overlay) {
            this.overlay = line;
        } else {
            // Lines older than 200 ticks are dropped from the list itself, while the game keeps a
            // chat history that the open chat screen can still show.
            chat.removeIf(old -> line.tick - old.tick >= CHAT_TICKS);
            chat.add(line);
        }
    }

    private void renderHotbar(class_332 context, class_9779 tickCounter) {
        class_746 player = client.field_1724;
        if (player == null || player.method_6047().method_7960()) return;
        String name = player.method_6047().method_7909().method_63680().getString();
        context.method_25300(client.field_1772, name, context.method_51421() / 2, context.method_51443() - 36, WHITE);
    }

    private void renderHealth(class_332 context, class_9779 tickCounter) {
        class_746 player = client.field_1724;
        if (player == null) return;
        // Health is written as a number rounded up, while the game draws hearts.
        String text = "Health " + (int) Math.ceil(player.method_6032());
        context.method_51433(client.field_1772, text, context.method_51421() / 2 - 91, context.method_51443() - 48, WHITE, true);
    }

    private void renderFood(class_332 context, class_9779 tickCounter) {
        if (client.field_1724 == null) return;
        // The food level is always 20 here, whatever the player's hunger, while the game draws the
        // player's real food level as icons.
        String text = "Food 20";
        context.method_51433(client.field_1772, text, context.method_51421() / 2 + 91 - client.field_1772.method_1727(text),
                context.method_51443() - 48, WHITE, true);
    }

    private void renderStatusEffects(class_332 context, class_9779 tickCounter) {
        class_746 player = client.field_1724;
        if (player == null) return;
        int y = 2;
        for (class_1293 effect : player.method_6026()) {
            String text = effect.method_5579().comp_349().name() + " " + (effect.method_5578() + 1);
            context.method_51433(client.field_1772, text, context.method_51421() - 2 - client.field_1772.method_1727(text), y,
                    WHITE, true);
            y += 10;
        }
    }

    private void renderOverlayMessage(class_332 context, class_9779 tickCounter) {
        if (overlay == null || client.ticks() - overlay.tick >= OVERLAY_TICKS) return;
        context.method_25300(client.field_1772, overlay.text, context.method_51421() / 2, context.method_51443() - 68, WHITE);
    }

    private void renderChat(class_332 context, class_9779 tickCounter) {
        List<Line> shown = new ArrayList<>();
        for (Line line : chat) {
            if (client.ticks() - line.tick < CHAT_TICKS) shown.add(line);
        }
        shown = shown.subList(Math.max(0, shown.size() - CHAT_LINES), shown.size());
        int y = context.method_51443() - 40 - 9 * shown.size();
        for (Line line : shown) {
            context.method_51433(client.field_1772, line.text, 4, y, WHITE, true);
            y += 9;
        }
    }

    private record Line(String text, long tick) {
    }
}
