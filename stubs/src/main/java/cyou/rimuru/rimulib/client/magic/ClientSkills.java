// Replacement of the author's library (rimulib): ClientSkills, the client's skill selection, cooldowns and locks, written from its callers.
package cyou.rimuru.rimulib.client.magic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * What the client knows about its skills: the selected skill of each set, when each cooldown ends (in client
 * world ticks, so it counts down locally between the server's updates) and why a skill is locked.
 */
public final class ClientSkills {
    private static final Map<SkillSet, Skill> SELECTED = new HashMap<>();
    private static final Map<Skill, Long> COOLDOWN_END = new HashMap<>();
    private static final Map<Skill, class_2561> LOCKS = new HashMap<>();

    private ClientSkills() {
    }

    /** The set's selected skill; the first one until another is selected. Null only for an empty set. */
    public static Skill selected(SkillSet set) {
        List<Skill> skills = set.skills();
        Skill skill = SELECTED.get(set);
        return skill != null ? skill : skills.isEmpty() ? null : skills.get(0);
    }

    /** The skill after the selected one in its set, wrapping to the first. */
    public static Skill next(SkillSet set) {
        List<Skill> skills = set.skills();
        if (skills.isEmpty()) return null;
        return skills.get((skills.indexOf(selected(set)) + 1) % skills.size());
    }

    /** Selects the skill within its set; a skill in no set is ignored. */
    public static void select(Skill skill) {
        SkillSet set = skill == null ? null : SkillSet.of(skill);
        if (set != null) SELECTED.put(set, skill);
    }

    /**
     * The server's cooldowns of the mod's skills, by skill index: {@code remaining[i]} ticks from now. A skill past
     * the end of the array has none. {@code total} (the full length, for a cooldown ring) is not kept here.
     */
    public static void apply(String modId, int[] remaining, int[] total) {
        long now = now();
        for (int i = 0; i < SkillSet.skillCount(modId); i++) {
            Skill skill = SkillSet.byIndex(modId, i);
            int left = i < remaining.length ? remaining[i] : 0;
            if (left > 0) COOLDOWN_END.put(skill, now + left);
            else COOLDOWN_END.remove(skill);
        }
    }

    /** Cooldown ticks left now, 0 when the skill is ready. */
    public static int remaining(Skill skill) {
        Long end = COOLDOWN_END.get(skill);
        return end == null ? 0 : (int) Math.max(0L, end - now());
    }

    /** The server's lock texts of the mod's skills, by skill index; null (or past the array) = usable. */
    public static void applyLocks(String modId, class_2561[] locks) {
        for (int i = 0; i < SkillSet.skillCount(modId); i++) {
            Skill skill = SkillSet.byIndex(modId, i);
            class_2561 lock = i < locks.length ? locks[i] : null;
            if (lock != null) LOCKS.put(skill, lock);
            else LOCKS.remove(skill);
        }
    }

    /** Why the skill cannot be cast, or null when it can. */
    public static class_2561 lockReason(Skill skill) {
        return LOCKS.get(skill);
    }

    /** The client world's time in ticks; 0 without a world. */
    private static long now() {
        class_310 client = class_310.method_1551();
        class_638 world = client == null ? null : client.field_1687;
        return world == null ? 0L : world.method_75260();
    }
}
