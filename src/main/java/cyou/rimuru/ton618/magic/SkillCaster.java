/*
 * Runs skill casts on the server and keeps each player's cooldowns as the game tick at which they
 * end. applyAndCast records the request's active flag, clamps the tuning to the limits from
 * MadmaxState and passes it to cast. cast checks the held item, PermissionGate and the cooldown,
 * runs the skill through its SkillSet and starts the cooldown. syncToClient turns the end ticks
 * into remaining and total tick counts and sends them with the permission and Madmax state. All
 * state sits in static maps keyed by player UUID, and reset clears them together with MadmaxState
 * and PermissionGate.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.net.CooldownsPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Casts skills for players and keeps their cooldowns, which it syncs to the client.
 */
public final class SkillCaster {

	private SkillCaster() {
	}

	// The game tick at which each player's cooldown for each skill ends, by skill index.
	private static final Map<UUID, long[]> cooldownEndTicks = new HashMap<>();

	// Shortened cooldown, in ticks, that replaces a skill's own for some players.
	private static final int FAST_COOLDOWN = 20;

	/**
	 * Players whose latest applyAndCast request had the everyone flag set; isActive reads this set.
	 */
	private static final Set<UUID> activePlayers = new HashSet<>();

	/**
	 * Records the player's everyone flag as their active flag, then clamps the requested tuning to
	 * the player's Madmax limits and casts the skill at {@code index}.
	 */
	public static void applyAndCast(class_3222 player, int index, float power, float damage, float speed, boolean everyone) {
		// The flag is recorded before the skill lookup, so it changes even when the index names no
		// skill.
		if (everyone) activePlayers.add(player.method_5667()); else activePlayers.remove(player.method_5667());

		var skill = SkillSet.byIndex("ton618", index);
		// An unknown index ends the request with no cast, no message and no sync.
		if (skill == null) return;

		var raw = new Tuning(power, damage, speed);
		var limits = MadmaxState.limitsFor(player, skill);
		// Only the clamped tuning is ever cast; when Madmax does not apply, the limits are
		// Tuning.Limits.NONE.
		var safe = raw.clampFor(skill, limits);

		cast(player, skill, safe);
	}

	/**
	 * Casts {@code skill} on {@code player} with {@code tuning}: checks that the player is alive, not spectating,
	 * holding the skill's item, allowed to use it and not recharging, runs the skill, starts its cooldown, and
	 * reports any block to the player in the action bar.
	 */
	public static void cast(class_3222 player, Skill skill, Tuning tuning) {
		var set = SkillSet.of(skill);
		// Dead or spectating players, and skills that belong to no set, are dropped without any
		// message.
		if (set == null || !player.method_5805() || player.method_7325()) return;
		if (!SkillItem.isHolding(player, set)) return;

		byte state = PermissionGate.skillState(player, skill);
		// A disabled skill is turned off and any other state but allowed means a permission is
		// missing; the client is resynced so it shows the current state.
		if (state != PermissionGate.STATE_ALLOWED) {
			sendActionBar(player, skill.title()
				+ (state == PermissionGate.STATE_DISABLED
					? " is turned off on this server"
					: " needs a permission on this server"));
			syncToClient(player);
			return;
		}

		int index = SkillSet.indexOf(skill);
		long now = player.method_51469().method_75260();
		long[] endTick = getCooldowns(player);
		// A fresh array holds 0 for every skill, so a skill that has never been cast never counts
		// as recharging.
		if (now < endTick[index]) {
			long ticksLeft = endTick[index] - now;
			// Whole seconds, rounded up: 21 ticks left gives (21 + 19) / 20 = 2s, 20 ticks gives
			// 1s, and 1 tick also gives 1s.
			sendActionBar(player, skill.title() + " is recharging \u2014 " + ((ticksLeft + 19) / 20) + "s");
			return;
		}

		// The cooldown starts only when the set reports a successful cast.
		if (!set.cast(player, skill, tuning)) return;
		// When player.method_68878() is true, every skill recharges in FAST_COOLDOWN ticks instead
		// of using its own cooldown.
		endTick[index] = now + (player.method_68878() ? FAST_COOLDOWN : skill.cooldown());
		syncToClient(player);
	}

	/** Puts a message in the player's action bar. */
	public static void sendActionBar(class_3222 player, String message) {
		player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1064), true);
	}

	/** Sends the player's current cooldowns and permission state to their client. */
	public static void syncToClient(class_3222 player) {
		long now = player.method_51469().method_75260();
		long[] endTick = getCooldowns(player);
		int[] remaining = new int[endTick.length];
		int[] total = new int[endTick.length];
		for (int i = 0; i < endTick.length; i++) {
			// A finished cooldown gives 0 rather than a negative count.
			remaining[i] = (int) Math.max(0, endTick[i] - now);
			// Uses the same FAST_COOLDOWN rule as cast, so total always matches the cooldown that
			// was actually started.
			total[i] = player.method_68878() ? FAST_COOLDOWN : SkillSet.byIndex("ton618", i).cooldown();
		}

		var states = PermissionGate.cacheSkillStates(player);
		var myLimits = PermissionGate.limitsFor(player);
		boolean madmaxState = MadmaxState.isMadmax(player);
		var playerCode = PermissionGate.cachePlayerCode(player);

		RimuNet.send(player, new CooldownsPayload(remaining, total, states, myLimits, madmaxState, playerCode));
	}

	/** {@code true} if the player's latest cast request had the active flag set. */
	public static boolean isActive(UUID playerId) {
		return activePlayers.contains(playerId);
	}

	/** Forgets everything. */
	public static void reset() {
		// Cooldowns, active flags, Madmax settings and the permission state are all forgotten
		// together.
		cooldownEndTicks.clear();
		activePlayers.clear();
		MadmaxState.reset();
		PermissionGate.reset();
	}

	private static long[] getCooldowns(class_3222 player) {
		// The array is sized to the set's skill count on first use and starts at zero, meaning
		// nothing is recharging.
		return cooldownEndTicks.computeIfAbsent(player.method_5667(), id -> new long[SkillSet.skillCount("ton618")]);
	}
}
