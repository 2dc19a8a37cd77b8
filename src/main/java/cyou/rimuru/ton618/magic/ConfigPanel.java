/*
 * Serves the Configuration page: it flattens the settings into a key-to-string map for players
 * with access and applies the key/value edits the page sends back. Access is two bits taken from
 * SkillPermissions. ADMIN_BIT covers the ton618.yml settings and MADMAX_BIT covers the madmax.*
 * keys. apply sends each key to applyMadmaxChange, which changes SkillTuning or stops running
 * black holes and land cuts, or to applyServerChange, which reloads, resets or edits the file
 * through SkillPermissions. Every change produces an Outcome. After each change, every online
 * player with access is sent a fresh snapshot, and only the sender also gets the message.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.terrain.Carving;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.hole.BlackHole;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.StopFxPayload;
import cyou.rimuru.ton618.spell.SpellManager;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * What the Configuration page serves: every setting as a dotted key, and the changes the page
 * sends back as a key and a value.
 */
public final class ConfigPanel {
    /** Access to ton618.yml (ton618.admin). */
    public static final byte ADMIN_BIT = 1;
    /** Access to the Madmax settings (ton618.madmax). */
    public static final byte MADMAX_BIT = 2;

    private ConfigPanel() {}

    /**
     * What the player may see and change, folded from their permissions.
     */
    public static byte accessBits(ServerPlayer player) {
        // Both checks use the player's command source and are recomputed on every call, so a
        // change in permissions takes effect on the next request.
        CommandSourceStack stack = player.createCommandSourceStack();
        return (byte) ((SkillPermissions.hasAdmin(stack) ? ADMIN_BIT : 0)
                | (SkillPermissions.hasMadmax(stack) ? MADMAX_BIT : 0));
    }

    /** One `key=value` arriving from a client: an empty key asks to see the page, anything else asks to change. */
    public static void apply(ServerPlayer sender, String key, String value) {
        byte bits = accessBits(sender);
        // A player with neither bit gets no reply at all.
        if (bits == 0) return;
        MinecraftServer server = sender.level().getServer();
        if (key.isEmpty()) {
            sendState(sender, bits, "", false);
            return;
        }
        // Only the prefix decides the route, so every other key, including reload and reset, takes
        // the admin path.
        Outcome result = key.startsWith("madmax.")
                ? applyMadmaxChange(sender, bits, key, value)
                : applyServerChange(server, bits, key, value);
        // Only changes that went through are logged, with the raw key and value.
        if (!result.error()) {
            Ton618Mod.LOGGER.info("{} set {} to {} on the Configuration page", sender.getName().getString(), key, value);
        }
        // Every online player with access gets the new state; only the sender gets the message.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            // The sender's bits were just computed and are reused, while every other player's bits
            // are recomputed here.
            byte otherBits = other == sender ? bits : accessBits(other);
            if (otherBits == 0) continue;
            // Everyone with access receives the same error flag, but only the sender sees the
            // message text.
            sendState(other, otherBits, other == sender ? result.message() : "", result.error());
        }
    }

    /** Push the current settings to every online player holding either access. */
    public static void resyncAll(MinecraftServer server) {
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            byte bits = accessBits(other);
            // A resync carries no message and is no error.
            if (bits != 0) sendState(other, bits, "", false);
        }
    }

    private static void sendState(ServerPlayer player, byte bits, String message, boolean error) {
        RimuNet.send(player, new ConfigValuesPayload(snapshot(player, bits), message, error));
    }

    /**
     * Every setting this player may see, flattened to the string its field would show. Settings
     * the player has no access to are left out.
     */
    private static Map<String, String> snapshot(ServerPlayer player, byte bits) {
        // Insertion order is kept, so the admin keys always come before the madmax keys.
        Map<String, String> out = new LinkedHashMap<>();
        if ((bits & ADMIN_BIT) != 0) {
            SkillPermissions.AccessConfig config = SkillPermissions.getConfig();
            out.put("default-access", config.everyoneCanCast ? "everyone" : "op");
            // An empty string stands for no load error.
            out.put("problem", config.loadError == null ? "" : config.loadError);
            for (BlackHole skill : BlackHole.values()) {
                SkillPermissions.SkillEntry entry = config.skillEntries.get(skill.id());
                // A skill with no entry in the config is left out, not sent with default values.
                if (entry == null) continue;
                out.put("skills." + skill.id() + ".enabled", Boolean.toString(entry.enabled));
                out.put("skills." + skill.id() + ".permission", entry.permission);
            }
        }
        if ((bits & MADMAX_BIT) != 0) {
            // This shows only the player's own switch. The shared switch has its own key.
            out.put("madmax.me", Boolean.toString(SkillTuning.hasOwnMadmax(player)));
            out.put("madmax.everyone", Boolean.toString(SkillTuning.isMadmaxEverywhere()));
            for (BlackHole skill : BlackHole.values()) {
                // An unset top, stored as NaN, is shown as a blank field.
                out.put("madmax.size." + skill.id() + ".me", formatOrBlank(SkillTuning.tunedValue(player, skill)));
                out.put("madmax.size." + skill.id() + ".everyone", formatOrBlank(SkillTuning.tunedValue(null, skill)));
            }
        }
        return out;
    }

    /**
     * Stop every running black hole and land cut, and say what that found.
     */
    private static String cancelAll(MinecraftServer server) {
        int spells = SpellManager.clearAll();
        int cuts = 0;
        // Cuts are counted across every loaded level.
        for (ServerLevel level : server.getAllLevels()) cuts += Carving.abandonIn(level);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Every online player is told to stop effects, not only those with access.
            RimuNet.send(player, StopFxPayload.INSTANCE);
        }
        // Otherwise the counts pick singular or plural. For example, 1 and 3 give "Stopped 1 black
        // hole and 3 land cuts."
        if (spells == 0 && cuts == 0) return "Nothing was running.";
        return "Stopped " + spells + (spells == 1 ? " black hole" : " black holes")
                + " and " + cuts + (cuts == 1 ? " land cut" : " land cuts")
                + ". Land that was already cut stays as it is.";
    }

    private static String formatOrBlank(float value) {
        return Float.isNaN(value) ? "" : formatNumber(value);
    }

    /**
     * The count range starts at 0, so an empty permission string passes the check.
     */
    private static final java.util.regex.Pattern PERMISSION_PATTERN =
            java.util.regex.Pattern.compile("[A-Za-z0-9_.*-]{0,64}");

    private record Outcome(String message, boolean error) {}

    /** Everything that edits {@code ton618.yml} — admin only. */
    private static Outcome applyServerChange(MinecraftServer server, byte bits, String key, String value) {
        // A missing admin bit is reported as a refusal, even when the player holds the madmax bit.
        if ((bits & ADMIN_BIT) == 0) return new Outcome("You need ton618.admin to change this.", true);
        if (key.equals("reload")) {
            SkillPermissions.AccessConfig config = SkillPermissions.reload(server);
            // A reload that fails still returns the config, with loadError describing the problem.
            return config.loadError != null
                    ? new Outcome("Could not read ton618.yml: " + config.loadError, true)
                    : new Outcome("Reloaded ton618.yml.", false);
        }
        if (key.equals("reset")) {
            String error = SkillPermissions.saveDefaults(server);
            return error != null ? new Outcome(error, true) : new Outcome("Everything is back to how it came.", false);
        }
        // Any other key is handed to updateConfig with applySetting as the edit, and a non-null
        // string from either one is shown as the error.
        String error = SkillPermissions.updateConfig(server, config -> applySetting(config, key, value));
        return error != null ? new Outcome(error, true) : new Outcome("Saved.", false);
    }

    /** Point one settings line at what the player asked for. Null = it was applied, else why not. */
    private static String applySetting(SkillPermissions.AccessConfig config, String key, String value) {
        if (key.equals("default-access")) {
            // Only the exact lower-case words everyone and op are accepted.
            if (!value.equals("everyone") && !value.equals("op")) return "That isn't one of the choices.";
            config.everyoneCanCast = value.equals("everyone");
            return null;
        }
        // The limit keeps any extra dots in the third part. For example, "skills.x.enabled" gives
        // three parts, while "skills.x.enabled.y" makes the third part "enabled.y", which hits the
        // default case.
        String[] parts = key.split("\\.", 3);
        BlackHole skill = parts.length == 3 && parts[0].equals("skills")
                ? SkillPermissions.AccessConfig.findSkill(parts[1]) : null;
        SkillPermissions.SkillEntry entry = skill == null ? null : config.skillEntries.get(skill.id());
        // A non-null entry implies the key split into three parts, so parts[2] below is always
        // present.
        if (entry == null) return "That setting doesn't exist.";
        switch (parts[2]) {
            // Boolean.parseBoolean turns anything other than "true" in any case into false.
            case "enabled" -> entry.enabled = Boolean.parseBoolean(value);
            case "permission" -> {
                // Only the characters a permission node uses are allowed.
                if (!PERMISSION_PATTERN.matcher(value).matches())
                    return "A permission can only use letters, numbers and . _ - *";
                entry.permission = value;
            }
            default -> {
                return "That setting doesn't exist.";
            }
        }
        return null;
    }

    private static Outcome applyMadmaxChange(ServerPlayer player, byte bits, String key, String value) {
        if ((bits & MADMAX_BIT) == 0) return new Outcome("You need ton618.madmax to change this.", true);
        MinecraftServer server = player.level().getServer();
        // Cancel ignores the value and is checked before the other keys.
        if (key.equals("madmax.cancel")) return new Outcome(cancelAll(server), false);
        if (key.equals("madmax.me") || key.equals("madmax.everyone")) {
            boolean on = Boolean.parseBoolean(value);
            // The key alone picks the scope. A value other than "true" switches Madmax off.
            ServerPlayer target = key.equals("madmax.me") ? player : null; // everyone → the server-wide scope
            SkillTuning.setMadmax(target, on);
            // Online players are refreshed after every change to a switch or a top.
            SkillPermissions.refreshOnlinePlayers(server);
            return new Outcome("Madmax is " + (on ? "on" : "off") + " for " + (target == null ? "everyone." : "you."), false);
        }
        // There is no limit on this split, so a key matches only with exactly four dot-separated
        // parts, such as "madmax.size.<id>.me".
        String[] parts = key.split("\\.");
        BlackHole skill = parts.length == 4 && parts[1].equals("size")
                ? SkillPermissions.AccessConfig.findSkill(parts[2]) : null;
        // A skill without a power has no size to tune.
        if (skill == null || skill.power() == null) {
            return new Outcome("That setting doesn't exist.", true);
        }
        // Any fourth part other than "me" selects the shared scope.
        ServerPlayer target = parts[3].equals("me") ? player : null; // everyone → the server-wide scope
        cyou.rimuru.rimulib.skill.Power power = skill.power();
        // An empty field removes the top but leaves the switch as it is.
        if (value.isEmpty()) {
            SkillTuning.clearTuning(target, skill);
            SkillPermissions.refreshOnlinePlayers(server);
            return new Outcome(skill.title() + " keeps its own top again.", false);
        }
        float number;
        try {
            // parseFloat also accepts forms such as "1e3" and "Infinity". Infinity is then capped
            // to the reach limit below.
            number = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return new Outcome("That needs a number.", true);
        }
        // NaN is checked on its own because every comparison with NaN is false, so it would slip
        // past the min test.
        if (Float.isNaN(number) || number < power.min()) {
            return new Outcome(skill.title() + " can't go below " + formatNumber(power.min()) + "\u00d7.", true);
        }
        // The largest top this skill can take at all; anything above is capped to it.
        float cap = SkillTuning.maxPowerFor(skill);
        // For example, with a power min of 1, a max of 100 and 50 blocks, the reach limit is 300.
        // Entering 500 is capped to 300. Entering 150 is kept but is above the max, so the lag
        // warning is added.
        boolean capped = number > cap;
        float size = Math.min(number, cap);
        SkillTuning.setTunedValue(target, skill, size);
        SkillPermissions.refreshOnlinePlayers(server);
        String message = skill.title() + " now goes up to " + formatNumber(size) + "×.";
        if (capped) {
            message = "That's past what it can reach so " + skill.title() + " stops at " + formatNumber(size) + "×.";
        } else if (size > power.max()) {
            message += " A landing this big can take minutes and may lag the server.";
        }
        return new Outcome(message, false);
    }

    /**
     * Whole numbers with thousands separators, anything else with up to two decimals and no
     * trailing zeros.
     */
    static String formatNumber(float value) {
        // For example, 15000 becomes "15,000", 2.5 becomes "2.50" and then "2.5", and 3.456
        // becomes "3.46".
        return value == Math.rint(value)
                ? String.format(java.util.Locale.ROOT, "%,d", Math.round(value))
                : String.format(java.util.Locale.ROOT, "%.2f", value).replaceAll("\\.?0+$", "");
    }
}
