/*
 * Serves the Configuration page. A player's access is two flag bits from PermissionGate.
 * handleCommand uses these bits to send one key=value edit either to the server config nodes or to
 * the madmax.* nodes. Each node returns feedback text and an error flag. After any edit, failed
 * ones included, every online player with at least one bit receives a ConfigValuesPayload holding
 * only the keys their bits allow. Only the sender sees the feedback. sendToAll sends the same
 * broadcast without an edit.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.terrain.Carving;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.StopFxPayload;
import cyou.rimuru.ton618.spell.SpellManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Answers the Configuration page: applies one {@code key=value} edit from a player and sends back the values
 * each player with access may see.
 *
 * <ul>
 *   <li>{@link PermissionGate#isAdmin} — the server config: default access, each skill's enabled flag and
 *       permission node, {@code reset} and {@code reload}.</li>
 *   <li>{@link PermissionGate#isMadmax} — the {@code madmax.*} keys: on/off, landing sizes and cancelling.</li>
 * </ul>
 */
public final class ConfigCommands {

	private ConfigCommands() {
	}

	/** Flag bit: the player may read and change the server config. */
	public static final byte FLAG_ADMIN = 1;

	/** Flag bit: the player may read and change Madmax. */
	public static final byte FLAG_MADMAX = 2;

	/** What a permission node may contain. */
	private static final Pattern PERMISSION_PATTERN = Pattern.compile("[A-Za-z0-9_.*-]{0,64}");

	/** What one command did: what to tell the player who sent it, and whether it is an error. */
	private record CommandResult(String feedback, boolean error) {
	}

	/** What this player's client may show, as {@code FLAG_} bits. */
	public static byte permissionFlags(class_3222 player) {
		class_2168 source = player.method_64396();
		// A player who is both admin and Madmax gets 1 | 2 = 3; having neither gives 0, which
		// every caller treats as no access.
		return (byte) ((PermissionGate.isAdmin(source) ? FLAG_ADMIN : 0)
			| (PermissionGate.isMadmax(source) ? FLAG_MADMAX : 0));
	}

	/**
	 * Applies one change, logs it if it succeeded, and sends the new state to every online player with access.
	 * Only the player who sent the change gets the feedback text.
	 */
	public static void handleCommand(class_3222 player, String key, String value) {
		byte flags = permissionFlags(player);
		// Players with neither bit get no reply at all.
		if (flags == 0) return;

		// An empty key only asks for the current state.
		if (key.isEmpty()) {
			sendState(player, flags, "", false);
			return;
		}

		MinecraftServer server = player.method_51469().method_8503();
		// Any key starting with madmax. goes to the Madmax nodes and every other key to the server
		// config; each of these checks its own bit.
		CommandResult result = key.startsWith("madmax.")
			? runMadmaxCommand(player, flags, key, value)
			: runConfigChange(server, flags, key, value);

		// Only successful changes are logged.
		if (!result.error()) {
			// madmax.cancel is logged even when nothing was running.
			Ton618Mod.LOGGER.info("{} set {} to {} on the Configuration page",
				player.method_5477().getString(), key, value);
		}

		// Everyone with access gets the new state, because one player's edit can change what
		// others see.
		for (class_3222 online : server.method_3760().method_14571()) {
			// The sender's flags are reused rather than asked of PermissionGate again.
			byte onlineFlags = online == player ? flags : permissionFlags(online);
			if (onlineFlags == 0) continue;
			// Other players get empty feedback but the same error value as the sender.
			sendState(online, onlineFlags, online == player ? result.feedback() : "", result.error());
		}
	}

	/** Sends the current state to every player with access. */
	public static void sendToAll(MinecraftServer server) {
		for (class_3222 player : server.method_3760().method_14571()) {
			byte flags = permissionFlags(player);
			if (flags != 0) sendState(player, flags, "", false);
		}
	}

	private static void sendState(class_3222 player, byte flags, String feedback, boolean error) {
		// The map is built separately for each receiver because madmax.me and the .me sizes depend
		// on who receives them.
		RimuNet.send(player, new ConfigValuesPayload(buildPayload(player, flags), feedback, error));
	}

	/** What this player may read; keys outside their flags are left out. */
	private static Map<String, String> buildPayload(class_3222 player, byte flags) {
		Map<String, String> out = new LinkedHashMap<>();
		// Written as everyone or op, the same two words applyConfigEntry accepts.
		if ((flags & FLAG_ADMIN) != 0) {
			var config = PermissionGate.getConfig();
			out.put("default-access", config.defaultEveryone ? "everyone" : "op");
			// The reason the config could not be read, or an empty string.
			out.put("problem", config.loadError == null ? "" : config.loadError);
			for (Ton618Skill skill : Ton618Skill.values()) {
				var entry = config.skills.get(skill.id());
				// Skills without a config entry are left out of the payload.
				if (entry == null) continue;
				out.put("skills." + skill.id() + ".enabled", Boolean.toString(entry.enabled));
				out.put("skills." + skill.id() + ".permission", entry.permission);
			}
		}
		if ((flags & FLAG_MADMAX) != 0) {
			// madmax.me shows only the player's own flag, so it can be false while madmax.everyone
			// is true.
			out.put("madmax.me", Boolean.toString(MadmaxState.hasOwnMadmax(player)));
			out.put("madmax.everyone", Boolean.toString(MadmaxState.isMadmaxEveryone()));

			// An unset size is sent as an empty string.
			for (Ton618Skill skill : Ton618Skill.values()) {
				out.put("madmax.size." + skill.id() + ".me", formatOrBlank(MadmaxState.getSizeOverride(player, skill)));
				out.put("madmax.size." + skill.id() + ".everyone", formatOrBlank(MadmaxState.getSizeOverride(null, skill)));
			}
		}
		return out;
	}

	/** {@code ""} instead of {@code "NaN"} when a size is unset. */
	private static String formatOrBlank(float value) {
		// A missing size is sent as an empty string and a stored size goes through formatNumber.
		return Float.isNaN(value) ? "" : formatNumber(value);
	}

	// ---- CONFIG NODES -----------------------------------------------------------------------------

	private static CommandResult runConfigChange(MinecraftServer server, byte flags, String key, String value) {
		if ((flags & FLAG_ADMIN) == 0) {
			// A player with only the Madmax bit who sends a non-madmax key ends here.
			return new CommandResult("You need ton618.admin to change this.", true);
		}
		if (key.equals("reload")) {
			// Reload reads the file again, and a load error is reported as an error.
			var config = PermissionGate.initConfig(server);
			if (config.loadError != null) {
				return new CommandResult("Could not read ton618.yml: " + config.loadError, true);
			}
			return new CommandResult("Reloaded ton618.yml.", false);
		}
		if (key.equals("reset")) {
			String problem = PermissionGate.resetConfig(server);
			if (problem != null) return new CommandResult(problem, true);
			return new CommandResult("Everything is back to how it came.", false);
		}

		// All other keys go through PermissionGate.applyConfigEdit with applyConfigEntry, which
		// sets one field and returns a problem text or null.
		String problem = PermissionGate.applyConfigEdit(server, config -> applyConfigEntry(config, key, value));
		return problem != null ? new CommandResult(problem, true) : new CommandResult("Saved.", false);
	}

	/** Applies one edit to the config; returns the problem, or {@code null} when it worked. */
	private static String applyConfigEntry(PermissionGate.ServerConfig config, String key, String value) {
		if (key.equals("default-access")) {
			// The match is exact, so "Everyone" is refused.
			if (!value.equals("everyone") && !value.equals("op")) return "That isn't one of the choices.";
			config.defaultEveryone = value.equals("everyone");
			return null;
		}

		// skills.<id>.<what>
		String[] parts = key.split("\\.", 3);
		if (parts.length != 3 || !parts[0].equals("skills")) return "That setting doesn't exist.";
		var skill = PermissionGate.ServerConfig.findSkill(parts[1]);
		var entry = skill == null ? null : config.skills.get(skill.id());
		if (entry == null) return "That setting doesn't exist.";

		switch (parts[2]) {
			// Boolean.parseBoolean gives true only for "true", ignoring case, so any other value
			// turns the skill off.
			case "enabled" -> entry.enabled = Boolean.parseBoolean(value);
			case "permission" -> {
				// PERMISSION_PATTERN allows 0 to 64 letters, digits, dots, underscores, hyphens and
				// asterisks, so an empty permission passes.
				if (!PERMISSION_PATTERN.matcher(value).matches()) return "A permission can only use letters, numbers and . _ - *";
				entry.permission = value;
			}
			default -> { return "That setting doesn't exist."; }
		}
		return null;
	}

	// ---- MADMAX NODES -----------------------------------------------------------------------------

	private static CommandResult runMadmaxCommand(class_3222 player, byte flags, String key, String value) {
		// Same bit check as for config keys, but against FLAG_MADMAX.
		if ((flags & FLAG_MADMAX) == 0) return new CommandResult("You need ton618.madmax to change this.", true);
		MinecraftServer server = player.method_51469().method_8503();
		if (key.equals("madmax.cancel")) {
			// Cancelling is never an error, even when nothing was running.
			return new CommandResult(cancelAllBlackHoles(server), false);
		}

		if (key.equals("madmax.me") || key.equals("madmax.everyone")) {
			// Any value other than "true", ignoring case, turns Madmax off.
			boolean on = Boolean.parseBoolean(value);
			// "me" is this player; "everyone" is stored without an owner.
			class_3222 owner = key.equals("madmax.me") ? player : null;
			MadmaxState.setMadmax(owner, on);
			PermissionGate.refreshAllPlayers(server);
			return new CommandResult("Madmax is " + (on ? "on" : "off") + " for "
				+ (owner == null ? "everyone." : "you."), false);
		}

		// madmax.size.<skill>.me|everyone
		String[] parts = key.split("\\.");
		if (parts.length != 4 || !parts[1].equals("size")) {
			return new CommandResult("That setting doesn't exist.", true);
		}
		var skill = PermissionGate.ServerConfig.findSkill(parts[2]);
		if (skill == null || skill.power() == null) return new CommandResult("That setting doesn't exist.", true);
		// Any last part other than me writes the global record.
		class_3222 owner = parts[3].equals("me") ? player : null;
		Power power = skill.power();
		// An empty value clears the override instead of being parsed.
		if (value.isEmpty()) {
			MadmaxState.clearSizeOverride(owner, skill);
			PermissionGate.refreshAllPlayers(server);
			return new CommandResult(skill.title() + " keeps its own top again.", false);
		}
		float requested;
		try {
			requested = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return new CommandResult("That needs a number.", true);
		}
		// The string "NaN" parses to NaN, and NaN compared with min is false, so it must be
		// refused on its own.
		if (Float.isNaN(requested) || requested < power.min()) {
			return new CommandResult(skill.title() + " can't go below " + formatNumber(power.min()) + "\u00d7.", true);
		}
		// Sizes above maxSize are clamped to it.
		float cap = MadmaxState.maxSize(skill);
		boolean clamped = requested > cap;
		// Example: with maxSize 5000, a request of 8000 stores 5000 and gives the clamped message;
		// with power.max 64, a request of 3000 stores 3000 and adds the lag warning.
		float size = Math.min(requested, cap);
		MadmaxState.setSizeOverride(owner, skill, size);
		PermissionGate.refreshAllPlayers(server);
		String message = skill.title() + " now goes up to " + formatNumber(size) + "\u00d7.";
		if (clamped) {
			message = "That's past what it can reach so " + skill.title() + " stops at " + formatNumber(size) + "\u00d7.";
		} else if (size > power.max()) {
			message += " A landing this big can take minutes and may lag the server.";
		}
		return new CommandResult(message, false);
	}

	/**
	 * Stops every running black hole and land cut, and tells every player's client to stop its effects.
	 * Land that was already cut is left as it is.
	 *
	 * @return the feedback line for the player
	 */
	private static String cancelAllBlackHoles(MinecraftServer server) {
		// Each call returns how many running items it stopped; the two counts feed the message.
		int spells = SpellManager.clearAll();
		int landings = 0;
		for (class_3218 level : server.method_3738()) {
			// Land cuts are summed over every loaded level.
			landings += Carving.abandonIn(level);
		}
		for (class_3222 player : server.method_3760().method_14571()) {
			// Every online player gets the stop message, not only those with access.
			RimuNet.send(player, StopFxPayload.INSTANCE);
		}
		if (spells == 0 && landings == 0) return "Nothing was running.";
		// Example: 1 spell and 2 landings give "Stopped 1 black hole and 2 land cuts." followed by
		// the note about land.
		return "Stopped " + spells + (spells == 1 ? " black hole" : " black holes")
			+ " and " + landings + (landings == 1 ? " land cut" : " land cuts")
			+ ". Land that was already cut stays as it is.";
	}

	/** {@code 10000} → {@code "10,000"}; {@code 12.5} → {@code "12.5"}. */
	static String formatNumber(float value) {
		// Whole values are printed as integers with ROOT-locale comma grouping: 10000 gives
		// "10,000".
		if (value == Math.rint(value)) {
			return String.format(Locale.ROOT, "%,d", Math.round(value));
		}
		// Other values get two decimals, then trailing zeros and a bare dot are stripped: 12.5
		// gives "12.50" and then "12.5", 2.999 gives "3.00" and then "3".
		return String.format(Locale.ROOT, "%.2f", value).replaceAll("\\.?0+$", "");
	}
}
