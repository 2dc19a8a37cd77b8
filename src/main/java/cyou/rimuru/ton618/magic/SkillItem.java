/*
 * An item bound to one SkillSet; SkillCaster casts a skill only while a player holds an item of
 * that same set. Using the item calls useHook only when level.method_8608() is true. Its tooltip
 * is two translated lines built from the item's translation key. The static hooks are public,
 * non-final and default to doing nothing.
 */
package cyou.rimuru.ton618.magic;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillHolder;
import cyou.rimuru.rimulib.skill.SkillSet;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * The held item that starts the skills of its skill set.
 */
public class SkillItem extends class_1792 implements SkillHolder {

	/** Called on the client when a player uses the item. */
	public static BiConsumer<class_1657, SkillItem> useHook = (player, item) -> { };

	/** Resolves a skill to a display name. */
	public static Function<Skill, String> hintName = skill -> "";

	/** Supplies the argument of the hover hint's translation. */
	public static Supplier<String> hintSupplier = () -> "?";

	public final SkillSet skills;

	/**
	 * The set is fixed at construction and shared by every stack of this item.
	 */
	public SkillItem(SkillSet skills, class_1792.class_1793 properties) {
		super(properties);
		this.skills = skills;
	}

	public SkillSet skillSet() {
		return skills;
	}

	/** {@code true} if the player is holding an item belonging to the given skill set in either hand. */
	public static boolean isHolding(class_1657 player, SkillSet skills) {
		if (player == null) return false;
		var main = player.method_6047();
		// Sets are compared by reference, so only the very same SkillSet instance matches; the
		// main hand is checked before the offhand.
		if (main.method_7909() instanceof SkillItem item && item.skills == skills) return true;
		var offhand = player.method_6079();
		return offhand.method_7909() instanceof SkillItem item && item.skills == skills;
	}

	@Override
	public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		// The result is class_1269.field_5812 whether or not the hook ran.
		if (level.method_8608()) useHook.accept(player, this);
		return class_1269.field_5812;
	}

	@Override
	public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display,
								Consumer<class_2561> consumer, class_1836 flag) {
		// The hint line fills its one translation argument from hintSupplier each time the tooltip
		// is built.
		consumer.accept(class_2561.method_43471(method_7876() + ".lore").method_27692(class_124.field_1068));
		consumer.accept(class_2561.method_43469(method_7876() + ".hint", hintSupplier.get())
			.method_27692(class_124.field_1080));
	}
}
