// Replacement of the author's library (rimulib): Skill, the contract of one skill, written from its callers.
package cyou.rimuru.rimulib.skill;

/** One castable skill of a {@link SkillSet}. */
public interface Skill {
    String id();

    /** Long display name (the small line of the banner). */
    String tier();

    /** Short name used in messages. */
    String title();

    int color();

    /** Recharge time in ticks. */
    int cooldown();

    /** Length of the spell in spell ticks. */
    int duration();

    /** The power range of the skill, or null when it has no power setting. */
    Power power();
}
