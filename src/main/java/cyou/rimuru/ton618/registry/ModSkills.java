/*
 * Registers the ton_618 skill set with 0xFF9A3C and the Ton618Skill values. Every cast goes to
 * Ton618Spell.tryStart with the player and tuning, and the skill argument is ignored. The empty
 * init only loads the class, which runs that registration.
 */
package cyou.rimuru.ton618.registry;

import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.hole.Ton618Spell;

import net.minecraft.class_2960;

public final class ModSkills {

    public static final SkillSet TON_618_SKILLS =
            SkillSet.register(id("ton_618"), 0xFF9A3C, Ton618Skill.values(),
                    (player, skill, tuning) -> Ton618Spell.tryStart(player, tuning));

    private ModSkills() {
    }

    public static void init() {
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("ton618", path);
    }
}
