/*
 * Models one timed spell effect that SpellManager steps once per server tick. The constructor
 * fixes the world, caster id, position, target and tuning, and samples the caster's active
 * state once. Each advance call looks the caster up again by id, then runs applyTick for every
 * whole tick the fractional clock has reached, then afterTick, and then moves the clock on by
 * tuning.speed(). The spell is done after ticks 0 through skill.duration() have run. toPacket
 * packs this state into a SpellFxPayload for clients.
 */
package cyou.rimuru.ton618.spell;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.net.SpellFxPayload;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * An in-flight spell effect driven by {@link SpellManager}. Each spell packet carries the
 * {@link Tuning} the spell was created with.
 */
public abstract class Spell {

    public final Skill skill;
    public final class_3218 world;
    public final UUID casterId;
    public final class_243 position;
    public final class_243 target;
    public final long seed;
    /**
     * Sets flag bit 1 in the packet, and bit 4 as well when the world rule is on.
     */
    public final boolean hostile;
    /** Whether {@link SkillCaster} reported the caster as active when the spell was created. */
    public final boolean magical;
    /** Numeric knobs for this cast. */
    public final Tuning tuning;

    /**
     * Replaced on every advance call and may be null, so subclasses must check it before each use.
     */
    protected class_3222 caster;
    /**
     * The next tick number to apply; it starts at 0 and counts up by one.
     */
    protected int tick;

    /** Fractional tick clock: sub-tick speeds accumulate here instead of truncating. */
    private double progress;

    protected Spell(Skill skill, class_3222 caster, class_243 position, class_243 target,
                    long seed, boolean hostile) {
        // Without an explicit tuning, the cast uses Tuning.initial(skill).
        this(skill, caster, position, target, seed, hostile, Tuning.initial(skill));
    }

    protected Spell(Skill skill, class_3222 caster, class_243 position, class_243 target,
                    long seed, boolean hostile, Tuning tuning) {
        this.skill = skill;
        this.tuning = tuning;
        // The world and the id are fixed at creation; the caster object itself is looked up again
        // by this id on every tick.
        this.world = caster.method_51469();
        this.casterId = caster.method_5667();
        this.caster = caster;
        this.position = position;
        this.target = target;
        this.seed = seed;
        this.hostile = hostile;
        // Sampled only once, so later changes to SkillCaster do not change this spell's flag.
        this.magical = SkillCaster.isActive(this.casterId);
    }

    /** Runs this spell for one server tick. Returns true once the spell is done. */
    final boolean advance() {
        // Re-resolve the caster; null when offline or in another world
        caster = world.method_8503().method_3760().method_14602(casterId);
        // Dropping a caster found in another world means applyTick only ever sees a caster that is
        // in this spell's world.
        if (caster != null && caster.method_51469() != world) caster = null;

        // The clock is moved on only after the loop, so the first call always runs tick 0. With
        // speed 0.5 the clock reads 0, 0.5, 1.0, 1.5, giving last 0, 0, 1, 1, so a tick runs every
        // other call. With speed 2 the calls run ticks 0, then 1 and 2, then 3 and 4. The 1e-6
        // lets a sum that lands just below a whole number still count as reaching it.
        int last = (int) Math.floor(progress + 1e-6);
        // isFinished is checked before each step, so a high speed cannot run ticks past the end.
        while (tick <= last && !isFinished()) {
            applyTick(tick);
            tick++;
        }
        // Runs once per server tick, even on calls where no spell tick was applied.
        afterTick();
        progress += tuning.speed();
        return isFinished();
    }

    // Runs after a server tick's ticks are applied.
    protected void afterTick() {
    }

    protected boolean isFinished() {
        // Tick numbers run from 0 through duration inclusive, so applyTick is called duration + 1
        // times.
        return tick > skill.duration();
    }

    protected abstract void applyTick(int tickNumber);

    /**
     * Sent in the packet; the default is an empty array.
     */
    protected int[] getEntityIds() {
        return new int[0];
    }

    public SpellFxPayload toPacket() {
        // The skill is sent as its index in SkillSet. With no caster, -1 is sent for the entity id
        // and 0f for the method_36454 value. Flags: 1 hostile, 4 hostile with the world rule on, 8
        // magical; bit 2 is never set here.
        return new SpellFxPayload(
                SkillSet.indexOf(skill),
                caster == null ? -1 : caster.method_5628(),
                position.field_1352, position.field_1351, position.field_1350,
                target.field_1352, target.field_1351, target.field_1350,
                caster == null ? 0f : caster.method_36454(),
                seed,
                getEntityIds(),
                (hostile ? 1 : 0)
                        | ((hostile && SpellHelper.isMobGriefingEnabled(world)) ? 4 : 0)
                        | (magical ? 8 : 0),
                tuning.power(),
                tuning.speed());
    }

    /** Range of this spell. */
    public double getRange() {
        // Subclasses may override this; the base value is the shared 512.
        return SpellHelper.DEFAULT_RANGE;
    }

    /** Called when the spell is removed after finishing or failing, and by {@link SpellManager#endAll()}. */
    protected void onEnd() {
    }

    /**
     * Equals the number of spell ticks applied so far.
     */
    public int getTick() {
        return tick;
    }
}
