// Replacement of the author's library (rimulib): SkillSet, registered skill sets and their numbering, written from its callers.
package cyou.rimuru.rimulib.skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * A registered group of skills with the code that casts them. Skills are numbered per namespace: the sets of one
 * namespace, in registration order, each in array order. Cooldown arrays and wire ids use these numbers.
 */
public final class SkillSet {
    /** Starts a skill of the set; true when the cast happened (the caller then starts the cooldown). */
    @FunctionalInterface
    public interface Caster {
        boolean cast(class_3222 player, Skill skill, Tuning tuning);
    }

    private static final List<SkillSet> SETS = new ArrayList<>();

    private final String namespace;
    private final Skill[] skills;
    private final Caster caster;

    private SkillSet(class_2960 id, Skill[] skills, Caster caster) {
        this.namespace = id.method_12836();
        this.skills = skills.clone();
        this.caster = caster;
    }

    /** Registers a set; {@code color} is the set's colour in the author's menus, which this replacement lacks. */
    public static synchronized SkillSet register(class_2960 id, int color, Skill[] skills, Caster caster) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(caster, "caster");
        for (Skill skill : skills) {
            Objects.requireNonNull(skill, "skill");
            if (of(skill) != null) throw new IllegalArgumentException("Skill " + skill.id() + " is already in a set");
        }
        SkillSet set = new SkillSet(id, skills, caster);
        SETS.add(set);
        return set;
    }

    /** Number of skills in all sets of the namespace {@code modId}. */
    public static synchronized int skillCount(String modId) {
        int count = 0;
        for (SkillSet set : SETS) {
            if (set.namespace.equals(modId)) count += set.skills.length;
        }
        return count;
    }

    /** The skill's number within its namespace, or -1 when it is in no set. */
    public static synchronized int indexOf(Skill skill) {
        for (SkillSet set : SETS) {
            for (int i = 0; i < set.skills.length; i++) {
                if (set.skills[i].equals(skill)) return offset(set) + i;
            }
        }
        return -1;
    }

    /** The skill numbered {@code index} in the namespace {@code modId}, or null. */
    public static synchronized Skill byIndex(String modId, int index) {
        if (index < 0) return null;
        for (SkillSet set : SETS) {
            if (!set.namespace.equals(modId)) continue;
            if (index < set.skills.length) return set.skills[index];
            index -= set.skills.length;
        }
        return null;
    }

    /** The set that holds {@code skill}, or null. */
    public static synchronized SkillSet of(Skill skill) {
        for (SkillSet set : SETS) {
            for (Skill s : set.skills) {
                if (s.equals(skill)) return set;
            }
        }
        return null;
    }

    /** The set's skills in array order (read by the client's skill selection). */
    public List<Skill> skills() {
        return List.of(skills);
    }

    /** Casts through the set's caster. */
    public boolean cast(class_3222 player, Skill skill, Tuning tuning) {
        return caster.cast(player, skill, tuning);
    }

    /** Skills of the earlier sets of the same namespace. */
    private static int offset(SkillSet target) {
        int offset = 0;
        for (SkillSet set : SETS) {
            if (set == target) break;
            if (set.namespace.equals(target.namespace)) offset += set.skills.length;
        }
        return offset;
    }
}
