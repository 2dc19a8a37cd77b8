/*
 * Ties the TON618 effect to the spell framework. tryStart refuses while the world is devoured or
 * the effect is already active; otherwise it registers a new spell, through addSpellToWorld when
 * there is a hole and addSpell otherwise. With finite power the target is the landing point, and
 * each tick runs Singularity then Shockwave. With infinite power the target is the caster's
 * position, only Shockwave runs, and the world is devoured at CLEANUP_TICK. The hole's cut starts
 * when the spell ends.
 */
package cyou.rimuru.ton618.hole;

import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.spell.Spell;
import cyou.rimuru.ton618.spell.SpellHelper;
import cyou.rimuru.ton618.spell.SpellManager;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Ton618Spell extends Spell {
    public static final int FIRST_PULSE_TICK = 7;
    public static final int PULSE_INTERVAL = 10;
    public static final int SHOCK_TICK = 44;
    public static final int SPAWN_TICK = 58;
    public static final int EARLY_TICK = 110;
    public static final int RING_TICK = 148;
    public static final int SURGE_TICK = 184;
    public static final int PULL_TICK = 194;
    public static final int GROWTH_TICK = 212;
    /**
     * Many ticks derive from Singularity's so timings move together: CLEANUP_TICK is 416 and
     * FINAL_TICK is 560.
     */
    public static final int PEAK_TICK = Singularity.FLATTEN_TICK - 12;
    public static final int SPIN_TICK = Singularity.FLATTEN_TICK;
    public static final int SWELL_TICK = Singularity.MAX_TICK - 18;
    public static final int COLLAPSE_TICK = Singularity.MAX_TICK + 2;
    public static final int FALL_TICK = COLLAPSE_TICK + 8;
    public static final int CLEANUP_TICK = COLLAPSE_TICK + 14;
    public static final int LATE_TICK = Singularity.RELEASE_TICK + 4;
    public static final int MAX_LIFE_TICK = Singularity.PULL_END_TICK + 138;
    public static final int FINAL_TICK = Singularity.END_TICK + 90;

    /** Null when the power is infinite. */
    private final Singularity singularity;

    /**
     * Built with strength 0 when there is no hole, which switches it to the every-dimension push.
     */
    private final Shockwave shockwave;

    public Ton618Spell(class_3222 player, long seed, Tuning tuning) {
        super(
                Ton618Skill.TON_618,
                player,
                player.method_73189(),
                Singularity.hasFinitePower(tuning)
                        ? Singularity.findLandingPos(player)
                        : player.method_73189(),
                seed,
                false, tuning);
        // Both Singularity and Shockwave are centered on this.target, the position the
        // superclass keeps from its arguments.
        this.singularity = Singularity.hasFinitePower(tuning)
                ? new Singularity(this.world, this.target, tuning)
                : null;
        this.shockwave = new Shockwave(
                this.world,
                this.target,
                this.singularity == null ? 0.0 : Singularity.radiusFromPower(tuning.power()));
    }

    public static boolean tryStart(class_3222 player, Tuning tuning) {
        MinecraftServer server = player.method_51469().method_8503();
        if (Ton618Devourer.isDevoured(server)
                || Ton618Devourer.isDevouredByWorldMagic(server)
                || player.method_51469().method_27983() == Ton618Devourer.DEVOURED_WORLD
                || Ton618Devourer.isInDevouredWorld(player.method_51469())) {
            SkillCaster.sendActionBar(player, "There is nothing left to devour");
            return false;
        }
        if (SpellManager.isActive(Ton618Skill.TON_618)) {
            SkillCaster.sendActionBar(player, "TON618 is already here");
            return false;
        }
        Ton618Spell spell = new Ton618Spell(player, player.method_59922().method_43055(), tuning);
        if (spell.singularity == null) {
            SpellManager.addSpell(spell);
        } else {
            SpellManager.addSpellToWorld(spell);
        }
        return true;
    }

    @Override
    protected void applyTick(int tick) {
        if (singularity != null) {
            // Drawback pulses on ticks 0, 10 … 460 with a hole, 47 in all; without one, on 0 …
            // 410, 42 in all.
            if (caster != null && tick % PULSE_INTERVAL == 0 && tick < Singularity.END_TICK) {
                SpellHelper.applyResistance(caster);
            }
            singularity.tick(tick, caster);
            shockwave.tick(tick, caster);
            return;
        }
        // Without a hole the world itself is devoured at the cleanup tick.
        if (caster != null && tick % PULSE_INTERVAL == 0 && tick < CLEANUP_TICK) {
            SpellHelper.applyResistance(caster);
        }
        shockwave.tick(tick, caster);
        if (tick == CLEANUP_TICK) {
            Ton618Devourer.devourWorld(world.method_8503());
        }
    }

    @Override
    protected boolean isFinished() {
        // With a hole the spell ends after tick 484; without one, after tick 560.
        return getTick() > (singularity == null ? FINAL_TICK : Singularity.LIFE_END_TICK);
    }

    @Override
    protected void onEnd() {
        // The cut starts only when the spell ends, after the ticked carving and the final release.
        if (singularity != null) {
            singularity.start();
        }
    }
}
