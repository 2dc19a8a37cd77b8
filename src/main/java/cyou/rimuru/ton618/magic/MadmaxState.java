/*
 * Holds Madmax on/off flags and per-skill landing-size overrides, in one record per player and in
 * one shared global record. The setters take a null player to mean the global record and create a
 * player's record on first write. effectiveSize prefers a player's own size while their own flag
 * is on and otherwise falls back to the global size. limitsFor wraps that size in the
 * Tuning.Limits that SkillCaster clamps with, and ConfigCommands reads and edits the same records.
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

import net.minecraft.class_3222;

/**
 * Server-side holder for Madmax settings (on/off and size overrides), per player and for everyone.
 */
public final class MadmaxState {

	private MadmaxState() {
	}

	/** Block budget that {@link #maxSize} divides by a skill's {@link Power#blocks}. */
	public static final float MAX_LAND_CAP = 15_000f;

	/**
	 * One flag plus sizes; the same type serves both the per-player records and the single global
	 * record.
	 */
	private static final class PlayerMadmax {
		boolean madmax;
		/** Per-skill size override by skill index. NaN means unset. */
		float[] sizes = new float[0];

		float sizeAt(int index) {
			return index < sizes.length ? sizes[index] : Float.NaN;
		}

		/**
		 * The array grows on demand and new slots start as NaN: with length 2, setting index 4
		 * makes length 5, leaves indices 2 and 3 NaN and stores the value at 4.
		 */
		void setSizeAt(int index, float value) {
			if (index >= sizes.length) {
				float[] grown = new float[index + 1];
				System.arraycopy(sizes, 0, grown, 0, sizes.length);
				Arrays.fill(grown, sizes.length, grown.length, Float.NaN);
				sizes = grown;
			}
			sizes[index] = value;
		}
	}

	private static final Map<UUID, PlayerMadmax> perPlayer = new HashMap<>();
	private static final PlayerMadmax global = new PlayerMadmax();

	public static boolean isMadmax(class_3222 player) {
		// A player counts as Madmax when either the global flag or their own flag is on.
		return global.madmax || perPlayer.containsKey(player.method_5667()) && perPlayer.get(player.method_5667()).madmax;
	}

	/**
	 * Unlike isMadmax, this ignores the global flag.
	 */
	public static boolean hasOwnMadmax(class_3222 player) {
		var state = perPlayer.get(player.method_5667());
		return state != null && state.madmax;
	}

	public static boolean isMadmaxEveryone() {
		return global.madmax;
	}

	public static float getSizeOverride(class_3222 player, Skill skill) {
		// A null player reads the global record, and a player with no record gets NaN. The flag is
		// not checked here, so a stored size is returned even while Madmax is off.
		var state = player == null ? global : perPlayer.get(player.method_5667());
		return state == null ? Float.NaN : state.sizeAt(SkillSet.indexOf(skill));
	}

	public static void clearSizeOverride(class_3222 player, Skill skill) {
		// Clearing an override for a player with no record still creates an empty record.
		stateFor(player).setSizeAt(SkillSet.indexOf(skill), Float.NaN);
	}

	public static void setMadmax(class_3222 player, boolean active) {
		stateFor(player).madmax = active;
	}

	public static void setSizeOverride(class_3222 player, Skill skill, float size) {
		var state = stateFor(player);
		// Storing a size also turns Madmax on for that owner.
		state.madmax = true;
		state.setSizeAt(SkillSet.indexOf(skill), size);
	}

	/** The landing size Madmax allows for {@code skill}, or NaN when no override applies. */
	public static float effectiveSize(class_3222 player, Skill skill) {
		int index = SkillSet.indexOf(skill);
		var perPlayerState = perPlayer.get(player.method_5667());
		// A player's own size wins only while their own flag is on; otherwise the global size
		// applies if the global flag is on.
		if (perPlayerState != null && perPlayerState.madmax && !Float.isNaN(perPlayerState.sizeAt(index))) {
			return perPlayerState.sizeAt(index);
		}
		if (global.madmax && !Float.isNaN(global.sizeAt(index))) {
			return global.sizeAt(index);
		}
		return Float.NaN;
	}

	/** The {@link Tuning.Limits} for a player, or {@link Tuning.Limits#NONE} when Madmax does not apply to them. */
	public static Tuning.Limits limitsFor(class_3222 player, Skill skill) {
		// Only the second value is filled in, and it can still be NaN when neither record holds a
		// size.
		if (!isMadmax(player)) return Tuning.Limits.NONE;
		return new Tuning.Limits(Float.NaN,
			effectiveSize(player, skill),
			Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, true);
	}

	/**
	 * The largest size Madmax may set for {@code skill}: the larger of the skill's own {@link Power#max} and
	 * {@link #MAX_LAND_CAP} divided by its {@link Power#blocks}; 0 for a skill without a power.
	 */
	public static float maxSize(Skill skill) {
		Power power = skill.power();
		if (power == null) return 0f;
		if (power.blocks() > 0f) {
			// For example, blocks 3 and max 64 give max(64, 15000 / 3 = 5000) = 5000. A blocks
			// value of 0 or less skips the division and returns max.
			return Math.max(power.max(), MAX_LAND_CAP / power.blocks());
		}
		return power.max();
	}

	/** Forgets everything. */
	public static void reset() {
		perPlayer.clear();
		global.madmax = false;
		// The global record is reset in place because the field is final.
		global.sizes = new float[0];
	}

	private static PlayerMadmax stateFor(class_3222 player) {
		// A null player selects the global record.
		return player == null ? global : perPlayer.computeIfAbsent(player.method_5667(), k -> new PlayerMadmax());
	}
}
