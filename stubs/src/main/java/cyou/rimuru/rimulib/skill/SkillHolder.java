// Replacement of the author's library (rimulib): SkillHolder, an item that carries a skill set, written from its callers.
package cyou.rimuru.rimulib.skill;

/** Implemented by items whose use casts the skills of a set. */
public interface SkillHolder {
    SkillSet skillSet();
}
