/*
 * Decides whether a player may cast each ton618 skill, using a YAML-like settings file plus any
 * permission mods that are present. The file is read lazily into a cached AccessConfig by
 * getConfig and rewritten by updateConfig or saveDefaults, and after every reload or write the
 * online players are resynced through SkillCaster and ConfigPanel. checkCastAccess resolves one
 * skill to a status byte, and the capture methods record the latest statuses per player.
 * tickPermissionWatch recomputes them from time to time, so a permission change made outside the
 * file still triggers a resync. Permission lookups try the fabric permissions API and then
 * LuckPerms, both found by reflection, so neither is required at runtime.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.platform.Platform;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.hole.BlackHole;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SkillPermissions {
    public static final String CONFIG_FILE_NAME = "ton618.yml";

    public static final String WILDCARD_PERMISSION = "ton618.*";
    public static final String ADMIN_PERMISSION = "ton618.admin";
    public static final String MADMAX_PERMISSION = "ton618.madmax";

    /**
     * Status codes returned by checkCastAccess and stored per skill in the arrays from
     * captureSkillStates, where the array position follows SkillSet index order.
     */
    public static final byte ALLOWED = 0;
    public static final byte DISABLED = 1;
    public static final byte NO_PERMISSION = 2;

    /**
     * Cached parsed settings. Null means not loaded, so getConfig reads the file on its next use,
     * and resetState sets it back to null.
     */
    private static AccessConfig config;
    /**
     * Last captured snapshot per player UUID, written only by the capture methods and compared in
     * tickPermissionWatch. Only resetState clears these maps.
     */
    private static final Map<UUID, byte[]> savedSkillStates = new HashMap<>();
    private static final Map<UUID, Byte> savedAccessBits = new HashMap<>();
    private static int tickCounter;

    private SkillPermissions() {
    }

    /**
     * A skill absent from the config is always allowed, and a disabled one is DISABLED for
     * everyone including operators. An empty permission means anyone may cast, and otherwise the
     * node is checked. The fallback for when no mod answers is true under default-access everyone
     * or for gamemaster-level players, so under op a plain player with no mod gets NO_PERMISSION.
     */
    public static byte checkCastAccess(ServerPlayer player, Skill skill) {
        SkillEntry entry = getConfig().skillEntries.get(skill.id());
        if (entry == null) {
            return ALLOWED;
        }
        if (!entry.enabled) {
            return DISABLED;
        }
        if (entry.permission.isEmpty()) {
            return ALLOWED;
        }
        CommandSourceStack source = player.createCommandSourceStack();
        boolean fallback = getConfig().everyoneCanCast || isGamemaster(source);
        return hasPermission(source, entry.permission, fallback) ? ALLOWED : NO_PERMISSION;
    }

    /**
     * The returned array is the same object that is stored, so changing it also changes the
     * snapshot the watch compares against.
     */
    public static byte[] captureSkillStates(ServerPlayer player) {
        byte[] states = computeStateBytes(player);
        savedSkillStates.put(player.getUUID(), states);
        return states;
    }

    public static byte captureAccessBits(ServerPlayer player) {
        byte bits = ConfigPanel.accessBits(player);
        savedAccessBits.put(player.getUUID(), bits);
        return bits;
    }

    /**
     * Per skill limits for this player.
     */
    public static Tuning.Limits[] limitsFor(ServerPlayer player) {
        // One entry per ton618 skill, with index i matching SkillSet.byIndex and each value taken
        // from SkillTuning.
        Tuning.Limits[] limits = new Tuning.Limits[SkillSet.skillCount("ton618")];
        for (int i = 0; i < limits.length; i++) {
            limits[i] = SkillTuning.limitsFor(player, SkillSet.byIndex("ton618", i));
        }
        return limits;
    }

    public static boolean hasAdmin(CommandSourceStack source) {
        return hasPermission(source, ADMIN_PERMISSION, isGamemaster(source));
    }

    public static boolean hasMadmax(CommandSourceStack source) {
        return hasPermission(source, MADMAX_PERMISSION, isGamemaster(source));
    }

    /**
     * Rereads the file even if a config is already cached, then resyncs everyone so the changed
     * access reaches clients.
     */
    public static AccessConfig reload(MinecraftServer server) {
        config = loadConfig();
        refreshOnlinePlayers(server);
        return config;
    }

    static void refreshOnlinePlayers(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            SkillCaster.syncCooldowns(player);
        }
        ConfigPanel.resyncAll(server);
    }

    /**
     * Applies an edit to the config read from ton618.yml, then saves it there
     * and refreshes every online player. Null if it worked, otherwise an error message.
     */
    static String updateConfig(MinecraftServer server, Function<AccessConfig, String> change) {
        // Edits a fresh read of the file rather than the cache. If parsing failed, the defaults
        // that stand in for the file are refused, so they never overwrite what the user wrote.
        AccessConfig current = readConfigFile();
        if (current.loadError != null) {
            return "ton618.yml has a mistake so it can't be saved from here: " + current.loadError;
        }
        // The callback mutates current in place and can return a message to abort before anything
        // is written.
        String error = change.apply(current);
        if (error != null) {
            return error;
        }
        return writeConfig(server, current);
    }

    /**
     * Replaces ton618.yml with the defaults and refreshes every online player.
     */
    static String saveDefaults(MinecraftServer server) {
        return writeConfig(server, AccessConfig.createDefault());
    }

    /**
     * After writing, the file is reread instead of caching current, so the cache always matches
     * what parseFile makes of the saved text. On an IO failure the cache is left as it was and no
     * players are refreshed.
     */
    private static String writeConfig(MinecraftServer server, AccessConfig current) {
        Path path = Platform.get().configDir().resolve(CONFIG_FILE_NAME);
        try {
            Files.createDirectories(path.getParent());
            Files.write(path, current.toLines(), StandardCharsets.UTF_8);
        } catch (IOException ioe) {
            Ton618Mod.LOGGER.warn("Could not save {}: {}", path, ioe.toString());
            return "Could not save ton618.yml: " + ioe.getMessage();
        }
        config = loadConfig();
        refreshOnlinePlayers(server);
        return null;
    }

    public static void tickPermissionWatch(MinecraftServer server) {
        // The check runs only on every 40th call. Because the counter is pre-incremented, the
        // first check happens on call 40.
        if (++tickCounter % 40 != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            byte[] saved = savedSkillStates.get(player.getUUID());
            Byte savedBits = savedAccessBits.get(player.getUUID());
            // A player is skipped if they have no snapshot, or if both the recomputed statuses and
            // the access bits match what was captured. This loop never updates the snapshots
            // itself; only the capture methods do.
            if ((saved == null || Arrays.equals(saved, computeStateBytes(player)))
                    && (savedBits == null || savedBits == ConfigPanel.accessBits(player))) {
                continue;
            }
            SkillCaster.syncCooldowns(player);
        }
    }

    /**
     * Drops the cached config, snapshots and limits so the next getConfig rereads the file. The
     * reflective method lookups stay cached.
     */
    public static void resetState() {
        config = null;
        savedSkillStates.clear();
        savedAccessBits.clear();
        Tuning.clearLimits();
    }

    public static AccessConfig getConfig() {
        if (config == null) {
            config = loadConfig();
        }
        return config;
    }

    private static byte[] computeStateBytes(ServerPlayer player) {
        // Entries are in SkillSet order, each from checkCastAccess. For example, three skills
        // where the second is disabled and the third lacks permission give {0, 1, 2}.
        byte[] states = new byte[SkillSet.skillCount("ton618")];
        for (int i = 0; i < states.length; i++) {
            states[i] = checkCastAccess(player, SkillSet.byIndex("ton618", i));
        }
        return states;
    }

    private static boolean isGamemaster(CommandSourceStack source) {
        // Vanilla operator check at gamemaster level, used as the fallback whenever no permission
        // mod decides.
        return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source);
    }

    private static boolean hasPermission(CommandSourceStack source, String node, boolean fallback) {
        // Sources without a player entity, such as the console, are never checked against a
        // permission mod and get only the fallback.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return fallback;
        }

        // Tries the fabric API and then LuckPerms on the exact node, then the same two on ton618.*
        // unless the node already was ton618.*. The first definite answer wins, so an explicit
        // false on a skill node beats a true on ton618.*. Only when all lookups return null does
        // the fallback apply.
        Boolean value = getFabricPermValue(source, node);
        if (value == null) {
            value = getLuckPermsValue(player.getUUID(), node);
        }
        if (value == null && !node.equals(WILDCARD_PERMISSION)) {
            value = getFabricPermValue(source, WILDCARD_PERMISSION);
            if (value == null) {
                value = getLuckPermsValue(player.getUUID(), WILDCARD_PERMISSION);
            }
        }

        return value != null ? value : fallback;
    }

    private static Method getPermissionValueMethod;
    private static boolean permissionScanDone;

    private static Boolean getFabricPermValue(CommandSourceStack source, String node) {
        // The scan runs only once, even if it fails. From then on a null method means the API is
        // absent and every lookup returns null.
        if (!permissionScanDone) {
            permissionScanDone = true;
            try {
                Class<?> permissions = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
                for (Method m : permissions.getMethods()) {
                    Class<?>[] pt = m.getParameterTypes();
                    // Accepts a two-argument getPermissionValue whose first parameter accepts this
                    // source and whose second is the node string. If several match, the last one
                    // found is kept.
                    if (m.getName().equals("getPermissionValue") && pt.length == 2 && pt[1] == String.class
                            && pt[0].isInstance(source)) {
                        getPermissionValueMethod = m;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        if (getPermissionValueMethod == null) {
            return null;
        }
        try {
            // The result is matched by its string form: TRUE and FALSE map to a Boolean, and any
            // other result maps to null so the next source decides. Any exception also maps to
            // null.
            String value = String.valueOf(getPermissionValueMethod.invoke(null, source, node));
            return value.equals("TRUE") ? Boolean.TRUE : value.equals("FALSE") ? Boolean.FALSE : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Method luckPermsGetMethod;
    private static Method luckPermsUserManagerMethod;
    private static Method getUserMethod;
    private static Method getCachedDataMethod;
    private static Method getPermissionDataMethod;
    private static Method checkPermissionMethod;
    private static boolean luckPermsLookupDone;

    /**
     * TRUE and FALSE map to a Boolean, anything else is null here.
     */
    private static Boolean getLuckPermsValue(UUID uuid, String node) {
        // All six lookups happen only once. If any class or method is missing, the getter is set
        // to null, which marks LuckPerms as unavailable even when earlier methods were found.
        if (!luckPermsLookupDone) {
            luckPermsLookupDone = true;
            try {
                ClassLoader loader = SkillPermissions.class.getClassLoader();
                // These resolve the call chain used below: the provider's get, the user manager,
                // the user by UUID, the cached data, the permission data, and finally
                // checkPermission on the node.
                luckPermsGetMethod = Class.forName("net.luckperms.api.LuckPermsProvider", true, loader).getMethod("get");
                Class<?> luckPerms = Class.forName("net.luckperms.api.LuckPerms", true, loader);
                luckPermsUserManagerMethod = luckPerms.getMethod("getUserManager");
                getUserMethod = Class.forName("net.luckperms.api.model.user.UserManager", true, loader)
                        .getMethod("getUser", UUID.class);
                getCachedDataMethod = Class.forName("net.luckperms.api.model.PermissionHolder", true, loader)
                        .getMethod("getCachedData");
                getPermissionDataMethod = Class.forName("net.luckperms.api.cacheddata.CachedDataManager", true, loader)
                        .getMethod("getPermissionData");
                checkPermissionMethod = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData", true, loader)
                        .getMethod("checkPermission", String.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                luckPermsGetMethod = null;
            }
        }
        if (luckPermsGetMethod == null) {
            return null;
        }
        try {
            Object luckPerms = luckPermsGetMethod.invoke(null);
            Object userManager = luckPermsUserManagerMethod.invoke(luckPerms);
            Object user = getUserMethod.invoke(userManager, uuid);
            // A user the user manager does not return yields null, leaving the decision to the
            // wildcard or the fallback.
            if (user == null) {
                return null;
            }

            Object cached = getCachedDataMethod.invoke(user);
            Object permissionData = getPermissionDataMethod.invoke(cached);
            String result = String.valueOf(checkPermissionMethod.invoke(permissionData, node));

            if (result.equals("TRUE")) {
                return Boolean.TRUE;
            }
            if (result.equals("FALSE")) {
                return Boolean.FALSE;
            }
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static AccessConfig loadConfig() {
        return readConfigFile();
    }

    /**
     * Starts from the defaults, so anything the file omits keeps its default value. If the file is
     * absent or lacks a built-in skill header, the merged result is written back. This adds the
     * missing skills in default form and keeps the parsed values.
     */
    private static AccessConfig readConfigFile() {
        Path path = Platform.get().configDir().resolve(CONFIG_FILE_NAME);
        AccessConfig result = AccessConfig.createDefault();
        boolean read = false;

        try {
            boolean parsedClean = Files.exists(path)
                    && result.parseFile(Files.readAllLines(path, StandardCharsets.UTF_8));
            read = true;
            if (!parsedClean) {
                Files.createDirectories(path.getParent());
                Files.write(path, result.toLines(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            Ton618Mod.LOGGER.warn(read ? "Could not rewrite {}: {}" : "Could not read {} so everything stays open: {}",
                    path, e.toString());
            // A read or parse error discards the partial parse and uses pure defaults, with
            // everyone allowed and every skill enabled under its own node; a failed rewrite keeps
            // what was read. loadError marks the result so updateConfig refuses to save over the file.
            if (!read) result = AccessConfig.createDefault();
            // Falls back to toString when the exception has no message, so loadError is never null
            // on this path.
            result.loadError = e.getMessage() == null ? e.toString() : e.getMessage();
        }

        return result;
    }

    /**
     * Default entry for a skill: enabled, with a node made of ton618. followed by the skill id.
     */
    public static final class SkillEntry {
        public boolean enabled = true;
        public String permission;

        SkillEntry(String skillId) {
            this.permission = "ton618." + skillId;
        }
    }

    public static final class AccessConfig {
        public boolean everyoneCanCast = true;
        /**
         * Insertion-ordered, so toLines writes the skills in BlackHole order, followed by any
         * extra ids met while parsing.
         */
        public final Map<String, SkillEntry> skillEntries = new LinkedHashMap<>();

        public String loadError;

        static AccessConfig createDefault() {
            AccessConfig result = new AccessConfig();
            for (BlackHole s : BlackHole.values()) {
                result.skillEntries.put(s.id(), new SkillEntry(s.id()));
            }
            return result;
        }

        /**
         * Reads a line-based subset of YAML. A top-level key sets the section, and under skills a
         * key at indent two or less with an empty value opens a skill, whose deeper enabled and
         * permission keys fill its entry. Returns false when a built-in skill id never appears as
         * a header, which makes readConfigFile rewrite the file. Throws on any non-blank line
         * without a colon.
         */
        boolean parseFile(List<String> lines) {
            Set<String> seen = new HashSet<>();
            String section = null;
            String current = null;
            int lineNumber = 0;
            for (String raw : lines) {
                lineNumber++;
                String line = stripComment(raw);
                if (line.isBlank()) {
                    continue;
                }

                int indent = 0;
                while (indent < line.length() && line.charAt(indent) == ' ') {
                    indent++;
                }

                int colon = line.indexOf(':');
                if (colon < 0) {
                    throw new IllegalArgumentException("line " + lineNumber + " has no colon");
                }
                String key = line.substring(indent, colon).trim();
                String value = unquote(line.substring(colon + 1).trim());

                if (indent == 0) {
                    section = key;
                    current = null;
                    if (key.equals("default-access")) {
                        // Only the word op, in any case, restricts casting. Any other value,
                        // including an empty one, means everyone.
                        everyoneCanCast = !value.equalsIgnoreCase("op");
                    }
                    continue;
                }

                // The indent limit matters because a line such as permission: "" also unquotes to
                // an empty value, but at indent 4 it must not be read as a skill header.
                if ("skills".equals(section) && value.isEmpty() && indent <= 2) {
                    current = key;
                    seen.add(key);
                    continue;
                }

                if ("skills".equals(section) && current != null) {
                    // Ids not among the defaults get a new entry, so unknown skills survive and
                    // are written back out.
                    SkillEntry entry = skillEntries.computeIfAbsent(current, SkillEntry::new);
                    if (key.equals("enabled")) {
                        // Only false, no or off, in any case, disable a skill. Any other value,
                        // even a typo, leaves it enabled.
                        entry.enabled = !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("no")
                                && !value.equalsIgnoreCase("off");
                    } else if (key.equals("permission")) {
                        // An empty string after unquoting means anyone may cast, as
                        // checkCastAccess treats it.
                        entry.permission = value;
                    }
                }
            }

            for (BlackHole s : BlackHole.values()) {
                if (!seen.contains(s.id())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Produces the format parseFile reads back: a comment header, default-access, then each
         * skill at indent 2 with its keys at indent 4.
         */
        List<String> toLines() {
            List<String> out = new ArrayList<>();
            out.add("# TON 618 server settings");
            out.add("# Change it in game too: H, TON 618, then Configuration (needs ton618.admin)");
            out.add("#");
            out.add("# enabled     false turns the skill off for everyone and shows it locked in the H menu");
            out.add("# permission  the node a player needs to cast it");
            out.add("#             ton618.* grants everything");
            out.add("#             leave it empty (\"\") so anyone can cast it");
            out.add("#");
            out.add("# default-access is who may cast when no permission mod sets the node");
            out.add("#   everyone  every player");
            out.add("#   op        operators only");
            out.add("");
            out.add("default-access: " + (everyoneCanCast ? "everyone" : "op"));
            out.add("");
            out.add("skills:");
            for (Map.Entry<String, SkillEntry> entry : skillEntries.entrySet()) {
                Skill skill = findSkill(entry.getKey());
                // The title is only a trailing comment, which stripComment removes when the file
                // is read back.
                out.add("  " + entry.getKey() + ":" + (skill != null ? "  # " + skill.title() : ""));
                out.add("    enabled: " + entry.getValue().enabled);
                String permission = entry.getValue().permission;
                // An empty node is written as two quotes, which unquote turns back into the empty
                // string.
                out.add("    permission: " + (permission.isEmpty() ? "\"\"" : permission));
            }
            return out;
        }

        static BlackHole findSkill(String id) {
            for (BlackHole s : BlackHole.values()) {
                if (s.id().equals(id)) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Tabs become two spaces first, so tab indentation still counts in the indent checks. A #
         * starts a comment only outside quotes and at the line start or after whitespace. For
         * example, permission: x # note yields permission: x, while a#b is kept whole.
         */
        private static String stripComment(String line) {
            line = line.replace("\t", "  ");
            int quote = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"' || c == '\'') {
                    quote = quote == 0 ? 1 : 0;
                    continue;
                }
                if (c == '#' && quote == 0 && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) {
                    return line.substring(0, i).stripTrailing();
                }
            }
            return line.stripTrailing();
        }

        private static String unquote(String value) {
            // Removes one pair of matching outer quotes: "" becomes empty and 'a' becomes a, while
            // a lone quote is left as it is.
            if (value.length() >= 2 && ((value.startsWith("\"") && value.endsWith("\""))
                    || (value.startsWith("'") && value.endsWith("'")))) {
                return value.substring(1, value.length() - 1);
            }
            return value;
        }
    }
}
