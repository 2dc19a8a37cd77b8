// Replacement of the author's library (rimulib): Tuning, the values a skill is cast with, written from its callers.
package cyou.rimuru.rimulib.skill;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The values a skill is cast with: its power (size), damage and speed (the spell clock's step per server tick).
 * {@link #clampFor} makes a requested tuning safe to cast.
 */
public record Tuning(float power, float damage, float speed) {
    /** Damage of a cast that does not set it. */
    static final float DEFAULT_DAMAGE = 20f;
    /** Slowest spell clock, so a spell always ends. */
    static final float MIN_SPEED = 0.1f;

    /** A value range with a default, for values that come without a skill (e.g. an effect's speed). */
    public record Range(float min, float max, float def) {
        /** The value within [min, max]; NaN gives the default. */
        public float clamp(float value) {
            return Float.isNaN(value) ? def : Math.max(min, Math.min(max, value));
        }
    }

    /** The range of a spell clock's speed on the client (an effect advances this many ticks per tick). */
    public static final Range SPEED = new Range(MIN_SPEED, 10f, 1f);

    /** Per skill, the limits and the typed flag last received from the server (client side; the server clears). */
    private static final Map<Skill, Limits> LIMITS = Collections.synchronizedMap(new HashMap<>());
    private static final Map<Skill, Boolean> TYPED = Collections.synchronizedMap(new HashMap<>());

    /**
     * Overrides of a skill's own ranges for one player. NaN means "no override"; {@code erasure} allows erasure.
     * The width bounds travel with the others but nothing in this library clamps by them.
     */
    public record Limits(float powerMin, float powerMax, float widthMin, float widthMax, float speedMin,
                         float speedMax, float damageMin, float damageMax, boolean erasure) {
        public static final Limits NONE = new Limits(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                Float.NaN, Float.NaN, Float.NaN, false);
    }

    /** The default tuning of a skill: its default power, the default damage, speed 1. */
    public static Tuning initial(Skill skill) {
        Power power = skill.power();
        return new Tuning(power != null ? power.def() : 1f, DEFAULT_DAMAGE, 1f);
    }

    /**
     * This tuning made safe for {@code skill}: power into [limits.powerMin or the skill's min, limits.powerMax or
     * the skill's max] (infinite power is kept only when the skill's {@link Power#infinite()} allows it), damage
     * and speed into their limits where given, speed at least {@link #MIN_SPEED}. NaN values become defaults.
     */
    public Tuning clampFor(Skill skill, Limits limits) {
        Limits l = limits != null ? limits : Limits.NONE;
        Power range = skill.power();
        float def = range != null ? range.def() : 1f;

        float p = Float.isNaN(power) ? def : power;
        boolean keepInfinite = p == Float.POSITIVE_INFINITY && range != null && range.infinite();
        if (!keepInfinite) {
            p = clamp(p, either(l.powerMin(), range != null ? range.min() : Float.NaN),
                    either(l.powerMax(), range != null ? range.max() : Float.NaN));
            if (Float.isInfinite(p)) p = def;
        }

        float d = clamp(Float.isNaN(damage) ? DEFAULT_DAMAGE : damage, l.damageMin(), l.damageMax());
        float s = clamp(Float.isNaN(speed) ? 1f : speed, l.speedMin(), l.speedMax());
        return new Tuning(p, Math.max(0f, d), Math.max(MIN_SPEED, s));
    }

    /** Forgets every skill's limits and typed flag. */
    public static void clearLimits() {
        LIMITS.clear();
        TYPED.clear();
    }

    /** Remembers the server's limits for a skill. */
    public static void limit(Skill skill, Limits limits) {
        if (skill != null) LIMITS.put(skill, limits != null ? limits : Limits.NONE);
    }

    /** Remembers whether free (typed) values are allowed for a skill. */
    public static void typed(Skill skill, boolean typed) {
        if (skill != null) TYPED.put(skill, typed);
    }

    /** The server's limits for a skill ({@link Limits#NONE} until it sends some); read by the client's tuning. */
    public static Limits limits(Skill skill) {
        Limits limits = skill == null ? null : LIMITS.get(skill);
        return limits != null ? limits : Limits.NONE;
    }

    /** Whether free (typed) values are allowed for a skill; false until the server says so. */
    public static boolean typed(Skill skill) {
        return skill != null && TYPED.getOrDefault(skill, false);
    }

    private static float either(float override, float own) {
        return Float.isNaN(override) ? own : override;
    }

    /** Clamps into [min, max]; a NaN bound is no bound. */
    private static float clamp(float value, float min, float max) {
        if (!Float.isNaN(min) && value < min) value = min;
        if (!Float.isNaN(max) && value > max) value = max;
        return value;
    }
}
