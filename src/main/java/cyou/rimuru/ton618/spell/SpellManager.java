/*
 * Keeps one static, server-wide set of running spells. New spells go into active, or into pending
 * while tickAll is iterating, and each add sends the spell's packet to players straight away.
 * tickAll advances every active spell, calls onEnd and removes each one that finishes or throws,
 * and then moves pending spells into active. The ticking flag is the only thing that decides which
 * list an add goes to.
 */
package cyou.rimuru.ton618.spell;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.net.SpellFxPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SpellManager {
    private static final List<Spell> active = new ArrayList<>();
    private static final List<Spell> pending = new ArrayList<>();
    private static boolean ticking;

    private SpellManager() {
    }

    public static void tickAll(MinecraftServer server) {
        // While this is true, adds made from inside advance or onEnd go to pending, so the
        // iterator over active is never changed under it.
        ticking = true;
        for (var it = active.iterator(); it.hasNext(); ) {
            Spell spell = it.next();
            boolean finished;
            try {
                finished = spell.advance();
            } catch (RuntimeException e) {
                Ton618Mod.LOGGER.error("Spell {} failed", spell.skill.id(), e);
                finished = true; // drop it rather than re-crash every tick
            }
            if (finished) {
                // A failing onEnd is logged, but the spell is still removed.
                try {
                    spell.onEnd();
                } catch (RuntimeException e) {
                    Ton618Mod.LOGGER.error("Spell {} failed to end", spell.skill.id(), e);
                }
                it.remove();
            }
        }
        ticking = false;
        // Spells added during this pass first advance on the next tickAll call.
        active.addAll(pending);
        pending.clear();
    }

    public static int clearAll() {
        // Returns both lists together; for example, 3 active and 1 pending give 4. onEnd is not
        // called for any of them.
        int count = active.size() + pending.size();
        active.clear();
        pending.clear();
        return count;
    }

    /** Calls {@link Spell#onEnd()} on every active spell, then drops all active and pending spells. */
    public static void endAll() {
        active.forEach(Spell::onEnd);
        active.clear();
        pending.clear();
    }

    /** Adds a spell and sends its packet to every player on the server. */
    public static void addSpell(Spell spell) {
        // Same routing as in tickAll, so this is safe to call from inside a spell's own tick.
        if (ticking) {
            pending.add(spell);
        } else {
            active.add(spell);
        }

        // Built right away, so the packet holds the spell's state before any tick has run, even
        // when the spell is only pending.
        SpellFxPayload payload = spell.toPacket();
        for (class_3222 player : spell.world.method_8503().method_3760().method_14571()) {
            RimuNet.send(player, payload);
        }
    }

    /** Like {@link #addSpell} but only sends to players currently in the
     *  spell's world. */
    public static void addSpellToWorld(Spell spell) {
        if (ticking) {
            pending.add(spell);
        } else {
            active.add(spell);
        }

        SpellFxPayload payload = spell.toPacket();
        for (class_3222 player : spell.world.method_18456()) {
            RimuNet.send(player, payload);
        }
    }

    /** True while an active or pending spell belongs to {@code skill}. */
    public static boolean isActive(Skill skill) {
        // Matches by reference, and includes pending so that a spell added during the current pass
        // already counts.
        for (var list : List.of(active, pending)) {
            for (Spell spell : list) {
                if (spell.skill == skill) return true;
            }
        }
        return false;
    }
}
