/*
 * Stores the size tops for each skill, one set per player and one for everyone, along with the
 * Madmax switches that decide whether those tops apply. Each scope is a PlayerTuning whose array
 * is indexed by skill slot and grows on write. In that array NaN means no top is set. Passing a
 * null player picks the scope for everyone. effectiveValue chooses the player's own top first and
 * the shared one second, and limitsFor wraps that choice in a Tuning.Limits that SkillCaster
 * clamps requests with. maxPowerFor bounds what the Configuration page will store.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The tops set for each skill's size, per player and for everyone, along with the Madmax switches
 * that make those tops take effect.
 */
public final class SkillTuning {
    /**
     * The reach in blocks that sets the largest size a block-reach shape can be given.
     */
    public static final float MAX_REACH = 15000.0F;

    /**
     * A player's scope is created only on first write, through tuningFor. The readers use get and
     * treat a missing scope as switch off and nothing set.
     */
    private static final Map<UUID, PlayerTuning> players = new HashMap<>();
    private static final PlayerTuning global = new PlayerTuning();

    /** One scope's stored dials, indexed by skill. */
    private static final class PlayerTuning {
        boolean madmax;
        /** NaN = not set. */
        float[] values = new float[0];

        /**
         * Reading past the end yields NaN, so a slot that was never written counts as unset
         * without growing the array.
         */
        float valueAt(int i) {
            return i < values.length ? values[i] : Float.NaN;
        }

        void setValueAt(int i, float v) {
            // Arrays.copyOf pads floats with 0, which would read as a top of zero, so the new
            // slots are refilled with NaN. For example, writing index 4 into a length-2 array
            // gives length 5, with slots 2 and 3 set to NaN.
            if (i >= values.length) {
                int old = values.length;
                values = Arrays.copyOf(values, i + 1);
                Arrays.fill(values, old, values.length, Float.NaN);
            }
            values[i] = v;
        }
    }

    private SkillTuning() {}

    /** Whether Madmax is on for this player, by their own switch or the one for everyone. */
    public static boolean isMadmaxActive(ServerPlayer player) {
        PlayerTuning personal = players.get(player.getUUID());
        // Either switch is enough on its own.
        return global.madmax || personal != null && personal.madmax;
    }

    /** Whether the player's own Madmax switch is on. */
    public static boolean hasOwnMadmax(ServerPlayer player) {
        PlayerTuning personal = players.get(player.getUUID());
        return personal != null && personal.madmax;
    }

    /**
     * Whether Madmax is on for everyone.
     */
    public static boolean isMadmaxEverywhere() {
        return global.madmax;
    }

    /** The top set for {@code skill} by this player, or for everyone when {@code player} is null; {@code NaN} if unset. */
    public static float tunedValue(ServerPlayer player, Skill skill) {
        // This reads the stored top whether or not Madmax is on. A player who has no scope yet
        // gets NaN.
        PlayerTuning scope = player == null ? global : players.get(player.getUUID());
        return scope == null ? Float.NaN : scope.valueAt(SkillSet.indexOf(skill));
    }

    /** Clear the top set for {@code skill} in this scope. */
    public static void clearTuning(ServerPlayer player, Skill skill) {
        // Clearing stores NaN. It creates the player's scope if there is none and leaves the
        // Madmax switch as it was.
        tuningFor(player).setValueAt(SkillSet.indexOf(skill), Float.NaN);
    }

    /** Switch Madmax on or off for this player, or for everyone when {@code player} is null. */
    public static void setMadmax(ServerPlayer player, boolean on) {
        tuningFor(player).madmax = on;
    }

    /**
     * Set the top size for {@code skill} in this scope, which also switches Madmax on there.
     */
    public static void setTunedValue(ServerPlayer player, Skill skill, float value) {
        PlayerTuning scope = tuningFor(player);
        // Storing a top always turns that scope's switch on.
        scope.madmax = true;
        scope.setValueAt(SkillSet.indexOf(skill), value);
    }

    /**
     * The top for {@code skill} that applies to this player: their own if their Madmax is on and
     * it is set, else the one for everyone if that Madmax is on and it is set, else {@code NaN}.
     */
    public static float effectiveValue(ServerPlayer player, Skill skill) {
        int slot = SkillSet.indexOf(skill);
        PlayerTuning personal = players.get(player.getUUID());
        // A personal top wins only while that player's own switch is on. If their switch is on but
        // this slot is NaN, the lookup falls through to the shared scope.
        if (personal != null && personal.madmax && !Float.isNaN(personal.valueAt(slot))) {
            return personal.valueAt(slot);
        }
        // For example, if the shared scope has its switch on with a top of 50 and the player's
        // switch is on with nothing set, the result is 50. If the player has 80 stored but their
        // switch and the shared switch are both off, the result is NaN.
        return global.madmax && !Float.isNaN(global.valueAt(slot)) ? global.valueAt(slot) : Float.NaN;
    }

    /**
     * What {@code skill}'s values are clamped to for this player: no limits unless Madmax is
     * active, else the size top from {@link #effectiveValue}.
     */
    public static Tuning.Limits limitsFor(ServerPlayer player, Skill skill) {
        // If neither switch is on, nothing is clamped.
        if (!isMadmaxActive(player)) return Tuning.Limits.NONE;
        // Only the second field is filled, with the size top. It can still be NaN when Madmax is
        // on but no top is set for this skill.
        return new Tuning.Limits(Float.NaN, effectiveValue(player, skill), Float.NaN, Float.NaN, Float.NaN,
                Float.NaN, Float.NaN, Float.NaN, true);
    }

    /**
     * The largest number a skill's size can reach at all: the power's own ceiling, or the
     * largest size a block-reach shape can hold inside {@link #MAX_REACH} blocks, whichever is
     * greater.
     */
    public static float maxPowerFor(Skill skill) {
        Power power = skill.power();
        if (power == null) return 0f;
        // For example, a power max of 100 and 50 blocks gives 15000 / 50 = 300, so the result is
        // 300. A blocks value of 0 or less skips the division and returns the power max. A skill
        // with no power gives 0.
        return power.blocks() > 0 ? Math.max(power.max(), MAX_REACH / power.blocks()) : power.max();
    }

    /** Forget every tuned value and Madmax switch. */
    public static void resetAll() {
        players.clear();
        global.madmax = false;
        // The shared scope is final and cannot be removed from a map, so its fields are reset in
        // place.
        global.values = new float[0];
    }

    private static PlayerTuning tuningFor(ServerPlayer player) {
        // Writers go through here, so a null player always means the shared scope and a player's
        // scope is made on demand.
        return player == null ? global
                : players.computeIfAbsent(player.getUUID(), uuid -> new PlayerTuning());
    }
}
