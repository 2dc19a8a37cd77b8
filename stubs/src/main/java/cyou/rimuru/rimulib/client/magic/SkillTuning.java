// Replacement of the author's library (rimulib): SkillTuning, the tuning the player chose per skill, written from its callers.
package cyou.rimuru.rimulib.client.magic;

import java.util.HashMap;
import java.util.Map;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

/** The tuning a cast is sent with: what the player set in the menu, else the skill's initial tuning. */
public final class SkillTuning {
    private static final Map<Skill, Tuning> CHOSEN = new HashMap<>();

    private SkillTuning() {
    }

    /** The chosen (or initial) tuning of the skill, clamped by the limits the server sent for it. */
    public static Tuning of(Skill skill) {
        Tuning tuning = CHOSEN.getOrDefault(skill, Tuning.initial(skill));
        return tuning.clampFor(skill, Tuning.limits(skill));
    }

    /** Sets the player's tuning of the skill (from the menu); null goes back to the initial tuning. */
    public static void set(Skill skill, Tuning tuning) {
        if (tuning == null) CHOSEN.remove(skill);
        else CHOSEN.put(skill, tuning);
    }
}
