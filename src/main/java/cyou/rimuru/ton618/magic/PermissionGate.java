/*
 * Decides, for each player and skill, whether a TON 618 skill may be cast, using a YAML-subset
 * file in the platform config directory. getConfig lazily loads a ServerConfig through
 * readOrCreateConfig, which lays the file over defaults and rewrites the file when it is missing
 * or lacks a skill. skillState combines a skill's enabled flag, its node and hasPermission, which
 * asks the Fabric Permissions API and then LuckPerms by reflection, and otherwise falls back to
 * default-access or operator status. Per-player state arrays and flag bytes are cached so
 * pollPlayers can resync only players whose results changed. Edits go through applyConfigEdit and
 * saveConfig, which write the file, reload the cache and push to every connected player; all state
 * is static and reset() drops it.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.platform.Platform;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.hole.Ton618Skill;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * TON 618 のスキルにパーミッションノードを紐づけ、サーバーコンフィグ {@code config/ton618.yml} を読み書きする。
 *
 * <p>設計:
 *
 * <ul>
 *   <li>ソフト依存。Fabric Permissions API と LuckPerms はリフレクション経由で参照し、どちらも値を返さなければ
 *       フォールバック（{@code default-access} またはオペレーター判定）が使われる。
 *   <li>{@code ton618.*} はすべてのノードを許可する。
 * </ul>
 *
 * <h3>サーバーコンフィグ {@code config/ton618.yml}（YAML-subset）</h3>
 *
 * <pre>
 * default-access: everyone      # everyone = 誰でも / op = オペレーターのみ
 * skills:
 *   &lt;skill-id&gt;:
 *     enabled: true
 *     permission: ton618.&lt;skill-id&gt;   # ton618.* = 全許可
 * </pre>
 *
 * <ul>
 *   <li>{@code default-access} ：パーミッション MOD がノードを設定していないとき、誰がスキルを使えるか。
 *   <li>{@code enabled} ： {@code false} でサーバー全体で無効化される。
 *   <li>{@code permission} ：スキルを使うのに必要なノード。空にすると制限無しとなる。
 * </ul>
 */
public final class PermissionGate {

    /**
     * Both the save path and the read path resolve this name against Platform.get().configDir(),
     * so they always touch the same file.
     */
    public static final String CONFIG_FILE_NAME = "ton618.yml";

    /**
     * hasPermission checks this node after any node that neither permission mod answers, but never
     * re-checks the wildcard itself, so the lookup does not repeat.
     */
    public static final String WILDCARD_PERMISSION = "ton618.*";

    /** 管理者ノード。パーミッション MOD が値を返さなければオペレーターのみが持つ。 */
    public static final String ADMIN_PERMISSION = "ton618.admin";

    /** madmax ノード。パーミッション MOD が値を返さなければオペレーターのみが持つ。 */
    public static final String MADMAX_PERMISSION = "ton618.madmax";

    /** {@link #skillState} ：スキルは許可されています。 */
    public static final byte STATE_ALLOWED = 0;

    /** {@link #skillState} ：コンフィグによってオフにされたスキル（サーバー全体でロックされています）。 */
    public static final byte STATE_DISABLED = 1;

    /** {@link #skillState}: キャスターに対して拒否されたスキル（パーミッション経由）。 */
    public static final byte STATE_DENIED = 2;

    /** サーバーコンフィグ内のスキル設定 1 つ。 */
    public static final class SkillEntry {
        /**
         * Defaults to on. parse turns it off only for false, no or off in any case, so any other
         * text, even a typo, keeps the skill enabled.
         */
        public boolean enabled = true;
        /**
         * Empty means no node is required, and skillState allows the skill without asking any
         * permission mod.
         */
        public String permission;

        /**
         * The default node is the prefix plus the id, so id foo gives ton618.foo. parse also
         * reaches this constructor through computeIfAbsent for ids that are not already in the
         * map.
         */
        SkillEntry(String skillId) {
            this.permission = "ton618." + skillId;
        }
    }

    /** パース済みのサーバーコンフィグ — デフォルトでは全面許可、スキルごとのオーバーライド。 */
    public static final class ServerConfig {
        /** 魔法を使えるプレイヤー: {@code false} = オペレーターのみ、 {@code true} = 全員。 */
        public boolean defaultEveryone = true;

        /**
         * Insertion-ordered, so toLines writes known skills in Ton618Skill order first, followed
         * by any extra ids read from the file in file order.
         */
        public final Map<String, SkillEntry> skills = new LinkedHashMap<>();

        /**
         * 読み込みに失敗した理由（読めた場合は {@code null}）。これがあると {@link PermissionGate#applyConfigEdit}
         * は保存を拒否する。
         */
        public String loadError;

        /**
         * Holds an entry for every Ton618Skill. parse only lays file values over these, so a skill
         * absent from the file keeps enabled true and its default node.
         */
        static ServerConfig defaults() {
            ServerConfig config = new ServerConfig();
            for (Ton618Skill skill : Ton618Skill.values()) {
                config.skills.put(skill.id(), new SkillEntry(skill.id()));
            }
            return config;
        }

        /**
         * Parses the indentation-level YAML subset ({@code default-access:} plus the {@code skills:}
         * section with indented per-skill blocks).
         *
         * @return {@code true} once a {@code skills:} key exists for every {@link Ton618Skill}
         */
        boolean parse(List<String> lines) {
            // Ids that had a header line. This set only feeds the completeness result, since a
            // header with no field lines adds nothing to skills.
            Set<String> seenSkills = new HashSet<>();
            // topKey tracks the last unindented key and skillKey the current skill block. index
            // counts raw lines, blanks included, so error messages match the file's line numbers.
            String topKey = null;
            String skillKey = null;
            int index = 0;
            for (String raw : lines) {
                index++;
                String line = stripComment(raw);
                if (line.isBlank()) {
                    continue;
                }
                // Only spaces count here; stripComment has already widened each tab to two spaces.
                int indent = 0;
                while (indent < line.length() && line.charAt(indent) == ' ') {
                    indent++;
                }
                // The first colon splits key from value, so a value may itself contain colons. A
                // non-blank line without a colon aborts the whole parse, and readOrCreateConfig
                // turns the exception into loadError.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    throw new IllegalArgumentException("line " + index + " has no colon");
                }
                String key = line.substring(indent, colon).trim();
                String value = unquote(line.substring(colon + 1).trim());
                // Any top-level key starts a new section and closes the current skill block.
                // default-access means operators only for the text op in any case; any other value
                // means everyone.
                if (indent == 0) {
                    topKey = key;
                    skillKey = null;
                    if (key.equals("default-access")) {
                        this.defaultEveryone = !value.equalsIgnoreCase("op");
                    }
                    continue;
                }
                // Under skills:, a key with an empty value indented one or two spaces opens a
                // skill block. For example, "  foo:  # Title" becomes key foo once the comment is
                // stripped.
                if ("skills".equals(topKey) && value.isEmpty() && indent <= 2) {
                    skillKey = key;
                    seenSkills.add(key);
                    continue;
                }
                // Deeper lines fill the current skill's entry, creating one for an id not in the
                // defaults. Lines before the first skill header are ignored because skillKey is
                // still null.
                if ("skills".equals(topKey) && skillKey != null) {
                    SkillEntry entry = this.skills.computeIfAbsent(skillKey, SkillEntry::new);
                    if (key.equals("enabled")) {
                        entry.enabled =
                                !value.equalsIgnoreCase("false")
                                        && !value.equalsIgnoreCase("no")
                                        && !value.equalsIgnoreCase("off");
                    } else if (key.equals("permission")) {
                        // Taken verbatim after unquoting, so "" yields the empty, unrestricted
                        // node.
                        entry.permission = value;
                    }
                }
                // Unknown keys are ignored.
            }
            // Returning false makes readOrCreateConfig rewrite the file with the merged values,
            // which adds the missing skill blocks.
            for (Ton618Skill skill : Ton618Skill.values()) {
                if (!seenSkills.contains(skill.id())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Produces text that parse reads back to the same values; the header lines and the
         * per-skill titles are comments that stripComment drops.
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
            out.add("default-access: " + (this.defaultEveryone ? "everyone" : "op"));
            out.add("");
            out.add("skills:");
            for (Map.Entry<String, SkillEntry> entry : skills.entrySet()) {
                // The title is appended as a comment only for known skills; extra ids from the
                // file get a bare header.
                Skill skill = findSkill(entry.getKey());
                out.add(
                        "  "
                                + entry.getKey()
                                + ":"
                                + (skill != null ? "  # " + skill.title() : ""));
                out.add("    enabled: " + entry.getValue().enabled);
                String permission = entry.getValue().permission;
                // An empty node is written as "" so the line still shows a value, and unquote
                // turns it back into the empty string.
                out.add("    permission: " + (permission.isEmpty() ? "\"\"" : permission));
            }
            return out;
        }

        /**
         * Linear search over the Ton618Skill ids. It returns null for ids read from the file that
         * match no skill.
         */
        static Ton618Skill findSkill(String id) {
            for (Ton618Skill skill : Ton618Skill.values()) {
                if (skill.id().equals(id)) {
                    return skill;
                }
            }
            return null;
        }

        /**
         * Tabs become two spaces before indentation is measured. A # starts a comment only outside
         * quotes and at the start of the line or after whitespace. So "permission: a#b" keeps its
         * #, while "enabled: true # note" becomes "enabled: true".
         */
        private static String stripComment(String raw) {
            String line = raw.replace("\t", "  ");
            boolean inString = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                // Both quote characters toggle the same flag.
                if (c == '"' || c == '\'') {
                    inString = !inString;
                } else if (c == '#' && !inString && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) {
                    return line.substring(0, i).stripTrailing();
                }
            }
            return line.stripTrailing();
        }

        /**
         * Strips one pair of matching outer quotes: 'x' gives x and "" gives the empty string. A
         * single quote character alone, of length one, is returned unchanged.
         */
        private static String unquote(String value) {
            if (value.length() >= 2
                    && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'")))) {
                return value.substring(1, value.length() - 1);
            }
            return value;
        }
    }

    /**
     * Null until first use or after reset(). getConfig fills it lazily, and initConfig and
     * saveConfig replace it.
     */
    private static ServerConfig cachedConfig;

    /** プレイヤーごとに最後に計算した {@link #skillState} バイト（{@link #pollPlayers} が変化を検出するため）。 */
    private static final Map<UUID, byte[]> skillStatesByPlayer = new HashMap<>();

    /** プレイヤーごとに最後に計算した {@link ConfigCommands#permissionFlags} の値。 */
    private static final Map<UUID, Byte> playerCodes = new HashMap<>();

    /** {@link #pollPlayers} tick カウンタ。 */
    private static int tickCounter;

    private PermissionGate() {}

    /**
     * サーバーコンフィグとキャスターのパーミッションに基づく、1 人のプレイヤーに対するスキルの状態。 コンフィグ
     * {@code enabled: false} はオペレーターにも適用される。
     */
    public static byte skillState(class_3222 player, Skill skill) {
        // An id with no entry is allowed without any permission check.
        SkillEntry entry = getConfig().skills.get(skill.id());
        if (entry == null) {
            return STATE_ALLOWED;
        }
        // Checked before any permission, so a disabled skill reports DISABLED even for an operator
        // holding ton618.*.
        if (!entry.enabled) {
            return STATE_DISABLED;
        }
        if (entry.permission.isEmpty()) {
            return STATE_ALLOWED;
        }
        // The fallback applies only when no permission mod decides. With default-access op, a
        // non-operator is DENIED unless a mod grants the node or ton618.*.
        class_2168 source = player.method_64396();
        boolean fallback = getConfig().defaultEveryone || isOp(source);
        return hasPermission(source, entry.permission, fallback) ? STATE_ALLOWED : STATE_DENIED;
    }

    /** 各スキルの {@link #skillState} を再計算してキャッシュし、返します。 */
    public static byte[] cacheSkillStates(class_3222 player) {
        // Stored under the player's method_5667 key so pollPlayers can later compare fresh results
        // against this snapshot.
        byte[] states = computeSkillStates(player);
        skillStatesByPlayer.put(player.method_5667(), states);
        return states;
    }

    /** {@link ConfigCommands#permissionFlags} を再計算してキャッシュし、返します。 */
    public static byte cachePlayerCode(class_3222 player) {
        // Stored so pollPlayers can detect when the flags computed for this player change.
        byte code = ConfigCommands.permissionFlags(player);
        playerCodes.put(player.method_5667(), code);
        return code;
    }

    /** スキルインデックス順の {@link MadmaxState#limitsFor} の結果。 */
    public static Tuning.Limits[] limitsFor(class_3222 player) {
        // One slot per skill index of the ton618 set, so this array lines up with the one from
        // computeSkillStates.
        Tuning.Limits[] limits = new Tuning.Limits[SkillSet.skillCount("ton618")];
        for (int i = 0; i < limits.length; i++) {
            limits[i] = MadmaxState.limitsFor(player, SkillSet.byIndex("ton618", i));
        }
        return limits;
    }

    /** {@link #ADMIN_PERMISSION} を持つか。パーミッション MOD が値を返さなければオペレーターかどうか。 */
    public static boolean isAdmin(class_2168 source) {
        return hasPermission(source, ADMIN_PERMISSION, isOp(source));
    }

    /** {@link #MADMAX_PERMISSION} を持つか。パーミッション MOD が値を返さなければオペレーターかどうか。 */
    public static boolean isMadmax(class_2168 source) {
        return hasPermission(source, MADMAX_PERMISSION, isOp(source));
    }

    /** コンフィグを読み込み（欠けていればデフォルトを書き込み）、接続中の全員へ同期します。 */
    public static ServerConfig initConfig(MinecraftServer server) {
        // Loading may create or rewrite the file. Syncing afterwards makes clients see states
        // computed from the newly loaded config.
        cachedConfig = readConfig();
        refreshAllPlayers(server);
        return cachedConfig;
    }

    /** 接続中の全プレイヤーへ {@link SkillCaster#syncToClient} し、{@link ConfigCommands#sendToAll} を呼びます。 */
    static void refreshAllPlayers(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            SkillCaster.syncToClient(player);
        }
        ConfigCommands.sendToAll(server);
    }

    /**
     * ディスクから読み直したコンフィグに {@code edit} を適用して保存します。
     *
     * @return 拒否理由またはエラーメッセージ、成功した場合は {@code null}。
     */
    static String applyConfigEdit(
            MinecraftServer server, java.util.function.Function<ServerConfig, String> edit) {
        // Reads the disk fresh rather than the cache, so hand edits made since the last load are
        // kept. A file that failed to parse is refused, so the defaults held in memory never
        // overwrite it.
        ServerConfig config = readOrCreateConfig();
        if (config.loadError != null) return "ton618.yml has a mistake so it can't be saved from here: " + config.loadError;
        // The edit changes the config in place and returns non-null to reject it, in which case
        // nothing is written.
        String rejection = edit.apply(config);
        return rejection != null ? rejection : saveConfig(server, config);
    }

    /** デフォルトのコンフィグを書き込みます。 */
    static String resetConfig(MinecraftServer server) {
        // Skips applyConfigEdit's loadError check, so the defaults overwrite the file even if it
        // failed to parse.
        return saveConfig(server, ServerConfig.defaults());
    }

    private static String saveConfig(MinecraftServer server, ServerConfig config) {
        java.nio.file.Path path = Platform.get().configDir().resolve(CONFIG_FILE_NAME);
        try {
            java.nio.file.Files.createDirectories(path.getParent());
            java.nio.file.Files.write(
                    path, config.toLines(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Ton618Mod.LOGGER.warn("Could not save {}: {}", path, ex.toString());
            return "Could not save ton618.yml: " + ex.getMessage();
        }
        // Reloads from disk rather than caching the written object, so the cache matches what
        // parse makes of the saved file. Every player is then resynced, and null reports success
        // as applyConfigEdit expects.
        cachedConfig = readConfig();
        refreshAllPlayers(server);
        return null;
    }

    /** 40 tick ごとに各プレイヤーの状態を再計算し、キャッシュと異なれば同期し直します。 */
    public static void pollPlayers(MinecraftServer server) {
        // Only every 40th call does any work, for example calls 40, 80 and 120.
        if (++tickCounter % 40 != 0) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            // A player with no cached array or code never counts as changed, so only players
            // cached through cacheSkillStates or cachePlayerCode are checked. This method itself
            // updates neither cache.
            byte[] cachedStates = skillStatesByPlayer.get(player.method_5667());
            Byte cachedCode = playerCodes.get(player.method_5667());
            // Arrays are compared by content. The Byte is unboxed, so the code comparison is
            // numeric rather than by reference.
            boolean changed =
                    (cachedStates != null && !Arrays.equals(cachedStates, computeSkillStates(player)))
                            || (cachedCode != null && cachedCode != ConfigCommands.permissionFlags(player));
            if (changed) {
                SkillCaster.syncToClient(player);
            }
        }
    }

    /** コンフィグとキャッシュを破棄します。 */
    public static void reset() {
        // Also clears the Tuning limits. The next getConfig reads the file again.
        cachedConfig = null;
        skillStatesByPlayer.clear();
        playerCodes.clear();
        Tuning.clearLimits();
    }

    /** 現在のサーバーコンフィグ (初回アクセス時にディスクから読み取ります)。 */
    public static ServerConfig getConfig() {
        // The first call reads the config file and may also write it.
        if (cachedConfig == null) {
            cachedConfig = readConfig();
        }
        return cachedConfig;
    }

    /** インデックス順の、各スキルバイト（サーバーコンフィグ × パーミッション経由）。 */
    private static byte[] computeSkillStates(class_3222 player) {
        // Index order matches SkillSet.byIndex, the same order limitsFor uses.
        byte[] states = new byte[SkillSet.skillCount("ton618")];
        for (int i = 0; i < states.length; i++) {
            states[i] = skillState(player, SkillSet.byIndex("ton618", i));
        }
        return states;
    }

    /** コマンドソースがオペレーターの権限レベルを満たすか。 */
    private static boolean isOp(class_2168 source) {
        // Serves as the fallback for the admin and madmax nodes, and for skills when
        // default-access is op.
        return class_2170.method_71774(class_2170.field_31839).method_75032(source);
    }

    /**
     * {@code node}（値が無ければ {@code ton618.*}）を Fabric Permissions API、LuckPerms の順に問い合わせます。
     * プレイヤー以外のソース、またはどちらも値を返さない場合は {@code fallback}。
     */
    private static boolean hasPermission(class_2168 source, String node, boolean fallback) {
        // A source whose method_9228 is not a class_3222 never reaches the permission mods and
        // always gets the fallback.
        if (!(source.method_9228() instanceof class_3222 player)) {
            return fallback;
        }
        // Fabric is asked first. LuckPerms is asked only when Fabric gives no answer, so an
        // explicit Fabric false is final.
        Boolean answer = fabricPermission(source, node);
        if (answer == null) {
            answer = luckPermsPermission(player.method_5667(), node);
        }
        // For example, if ton618.foo is unset in both mods but ton618.* is granted in LuckPerms,
        // the result is true. An explicit false on the node itself still wins, because the
        // wildcard is asked only when the node had no answer.
        if (answer == null && !node.equals(WILDCARD_PERMISSION)) {
            // Granting ton618.* is the documented way. Honor it for every node.
            answer = fabricPermission(source, WILDCARD_PERMISSION);
            if (answer == null) {
                answer = luckPermsPermission(player.method_5667(), WILDCARD_PERMISSION);
            }
        }
        return answer != null ? answer : fallback;
    }

    /**
     * Found once and then reused; it stays null when the API is absent or no overload matches.
     */
    private static Method permissionValueMethod;

    /**
     * Set before the lookup, so a failed lookup is never retried.
     */
    private static boolean fabricLookupDone;

    /**
     * Fabric Permissions API の {@code getPermissionValue} をリフレクションで呼びます（メソッドの検索は一度だけ）。
     *
     * @return 許可なら {@code true}、拒否なら {@code false}、未設定または API が無い場合は {@code null}。
     */
    private static Boolean fabricPermission(class_2168 source, String node) {
        if (!fabricLookupDone) {
            fabricLookupDone = true;
            try {
                Class<?> api =
                        Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
                // Takes a getPermissionValue(X, String) whose first parameter type accepts this
                // source. If several match, the last one in getMethods order is kept.
                for (Method method : api.getMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    if (method.getName().equals("getPermissionValue")
                            && params.length == 2
                            && params[1] == String.class
                            && params[0].isInstance(source)) {
                        permissionValueMethod = method;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // No Fabric Permissions API; LuckPerms is tried next.
            }
        }
        if (permissionValueMethod == null) {
            return null;
        }
        try {
            // Invoked as a static method, and the result is compared by its string form. Only
            // exactly TRUE or FALSE decide; any other value, including a null result turned into
            // the text null, means no answer.
            String value = String.valueOf(permissionValueMethod.invoke(null, source, node));
            return value.equals("TRUE")
                    ? Boolean.TRUE
                    : value.equals("FALSE") ? Boolean.FALSE : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Method luckPermsGetMethod;
    private static Method getUserManagerMethod;
    private static Method getUserMethod;
    private static Method getCachedDataMethod;
    private static Method getPermissionDataMethod;
    private static Method checkPermissionMethod;
    private static boolean luckPermsLookupDone;

    /**
     * LuckPerms の {@code checkPermission(node)} をリフレクションで呼びます（メソッドの検索は一度だけ）。
     *
     * @return 許可なら {@code true}、拒否なら {@code false}、未設定・ユーザー未ロード・LuckPerms が無い場合は {@code null}。
     */
    private static Boolean luckPermsPermission(UUID uuid, String node) {
        if (!luckPermsLookupDone) {
            // Set before the lookup, as with the Fabric lookup, so the lookup runs at most once.
            luckPermsLookupDone = true;
            try {
                // The classes are loaded through this class's own loader and initialized.
                ClassLoader loader = PermissionGate.class.getClassLoader();
                Class<?> provider =
                        Class.forName("net.luckperms.api.LuckPermsProvider", true, loader);
                Class<?> luckPerms = Class.forName("net.luckperms.api.LuckPerms", true, loader);
                Class<?> userManager =
                        Class.forName("net.luckperms.api.model.user.UserManager", true, loader);
                Class<?> holder =
                        Class.forName("net.luckperms.api.model.PermissionHolder", true, loader);
                Class<?> cached =
                        Class.forName("net.luckperms.api.cacheddata.CachedDataManager", true, loader);
                Class<?> cachedData =
                        Class.forName(
                                "net.luckperms.api.cacheddata.CachedPermissionData", true, loader);
                luckPermsGetMethod = provider.getMethod("get");
                getUserManagerMethod = luckPerms.getMethod("getUserManager");
                getUserMethod = userManager.getMethod("getUser", UUID.class);
                getCachedDataMethod = holder.getMethod("getCachedData");
                getPermissionDataMethod = cached.getMethod("getPermissionData");
                checkPermissionMethod = cachedData.getMethod("checkPermission", String.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // The reset matters because earlier assignments may have succeeded before a later
                // lookup failed. A null here is the single marker that LuckPerms cannot be used.
                luckPermsGetMethod = null; // no LuckPerms: the caller's fallback applies
            }
        }
        if (luckPermsGetMethod == null) {
            return null;
        }
        try {
            // Each call walks from provider to user manager, user, cached data and permission
            // data. Any reflective or runtime failure along the way yields null, so the caller's
            // fallback applies.
            Object provider = luckPermsGetMethod.invoke(null);
            Object manager = getUserManagerMethod.invoke(provider);
            Object user = getUserMethod.invoke(manager, uuid);
            if (user == null) {
                return null; // player data not loaded yet
            }
            Object data = getCachedDataMethod.invoke(user);
            Object permissionData = getPermissionDataMethod.invoke(data);
            String answer =
                    String.valueOf(checkPermissionMethod.invoke(permissionData, node));
            // Mapped the same way as the Fabric answer: only TRUE or FALSE decide.
            return answer.equals("TRUE")
                    ? Boolean.TRUE
                    : answer.equals("FALSE") ? Boolean.FALSE : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    // ── Config file: defaults are written when it is missing or incomplete ──────────────────

    private static ServerConfig readConfig() {
        // Every load path goes through readOrCreateConfig, so reading can also create or rewrite
        // the file.
        return readOrCreateConfig();
    }

    private static ServerConfig readOrCreateConfig() {
        java.nio.file.Path path = Platform.get().configDir().resolve(CONFIG_FILE_NAME);
        // Starts from the defaults so parse only lays on top what the file sets.
        ServerConfig config = ServerConfig.defaults();
        boolean read = false;
        try {
            boolean complete = false;
            if (java.nio.file.Files.exists(path)) {
                complete = config.parse(java.nio.file.Files.readAllLines(path, java.nio.charset.StandardCharsets.UTF_8));
            }
            read = true;
            // A missing or incomplete file is rewritten with the merged values through toLines,
            // which replaces any hand-written comments with the generated header.
            if (!complete) {
                java.nio.file.Files.createDirectories(path.getParent());
                java.nio.file.Files.write(
                        path, config.toLines(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException ex) {
            Ton618Mod.LOGGER.warn(read ? "Could not rewrite {}: {}" : "Could not read {} so everything stays open: {}",
                    path, ex.toString());
            // A failed rewrite keeps what was read. loadError keeps applyConfigEdit from
            // overwriting the file with defaults
            if (!read) config = ServerConfig.defaults();
            config.loadError =
                    ex.getMessage() == null ? ex.toString() : ex.getMessage();
        }
        return config;
    }
}
