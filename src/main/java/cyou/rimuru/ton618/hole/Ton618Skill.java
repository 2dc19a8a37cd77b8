/*
 * Defines the TON 618 skill as a single enum constant that carries its id, names, colour, timings
 * and default key, and exposes them through the library's Skill interface.
 */
package cyou.rimuru.ton618.hole;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

public enum Ton618Skill implements Skill {
    /**
     * The duration and cooldown are in ticks, so at 20 ticks per second 560 is 28 seconds and
     * 1,200 is 60 seconds.
     */
    TON_618("ton_618", "TON 618", "TON618", 0xFF9A3C, 560, 1_200, 88);

    public final String skillId, displayName, shortName;
    public final int colorRgb, durationTicks, cooldownTicks;
    private final int defaultKeyCode;

    Ton618Skill(String skillId, String displayName, String shortName, int colorRgb,
                int durationTicks, int cooldownTicks, int defaultKeyCode) {
        this.skillId = skillId;
        this.displayName = displayName;
        this.shortName = shortName;
        this.colorRgb = colorRgb;
        this.durationTicks = durationTicks;
        this.cooldownTicks = cooldownTicks;
        this.defaultKeyCode = defaultKeyCode;
    }

    // ---- Skill (the library) -------------------------------------------
    @Override public String id()       { return skillId; }
    /**
     * The library's tier() is answered with the long display name, and title() with the short
     * name.
     */
    @Override public String tier()     { return displayName; }
    @Override public String title()    { return shortName; }
    @Override public int    color()    { return colorRgb; }
    @Override public int    cooldown() { return cooldownTicks; }
    @Override public int    duration() { return durationTicks; }
    public int defaultKey() { return defaultKeyCode; }
    /**
     * A new Power is built on each call, with fixed arguments.
     */
    @Override public Power power()     { return new Power(0.1f, 4f, 1f, true, Singularity.RADIUS_PER_POWER, true); }
    
    public boolean speedSlider() { return false; }
}
