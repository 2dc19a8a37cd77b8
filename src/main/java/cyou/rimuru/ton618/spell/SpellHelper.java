/*
 * Static helpers shared by spells: a filter for which entities a caster may hit, a fixed set of
 * effects applied to the caster, a lookup of a world game rule, and sending a payload to players
 * within a distance of a point. No state is kept.
 */
package cyou.rimuru.ton618.spell;

import cyou.rimuru.rimulib.net.RimuNet;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1928;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6025;
import net.minecraft.class_8710;

public final class SpellHelper {
    /**
     * Also the lowest range broadcastAroundRange will use, and the value Spell.getRange returns by
     * default.
     */
    public static final double DEFAULT_RANGE = 512;

    private SpellHelper() {
    }

    /** True for a living, alive entity that is not an armor stand or a spectator.
     *
     *  Also excludes the caster, the caster's teammates and anything the
     *  caster owns. */
    public static boolean canTarget(class_1297 entity, class_3222 caster) {
        // The class_1309 check comes first, so `living` is bound before method_5805 is called on
        // it.
        if (!(entity instanceof class_1309 living) || !living.method_5805() || entity instanceof class_1531) {
            return false;
        }
        // Spectators are never targeted
        if (entity.method_7325()) {
            return false;
        }
        // With a null caster, the caster, team and owner checks are all skipped.
        if (caster != null) {
            // Never the caster themselves
            if (entity == caster) {
                return false;
            }
            // Spare any teammate
            if (entity.method_5794(caster)) {
                return false;
            }
            // Spare entities owned by the caster
            if (entity instanceof class_6025 owned && owned.method_66287() != null
                    && caster.method_5667().equals(owned.method_66287().method_66263())) {
                return false;
            }
        }
        return true;
    }

    public static void applyResistance(class_3222 caster) {
        // Both class_1293 instances use 40 and the flags true, false, true; they differ in their
        // effect and in the second number, 4 against 0.
        caster.method_6092(new class_1293(class_1294.field_5907, 40, 4, true, false, true));
        caster.method_6092(new class_1293(class_1294.field_5918, 40, 0, true, false, true));
    }

    public static boolean isMobGriefingEnabled(class_3218 world) {
        // Read fresh on every call; Spell.toPacket uses it to decide flag bit 4.
        return world.method_64395().method_76185(class_1928.field_19388);
    }

    public static void broadcastAround(class_3218 world, class_243 position, class_8710 payload) {
        broadcastAroundRange(world, position, DEFAULT_RANGE, payload);
    }

    public static void broadcastAroundRange(class_3218 world, class_243 position, double range, class_8710 payload) {
        // The range is never smaller than DEFAULT_RANGE.
        range = Math.max(range, DEFAULT_RANGE);
        // Only players in the given world and within the range of the position receive the
        // payload.
        for (class_3222 player : PlayerLookup.around(world, position, range)) {
            RimuNet.send(player, payload);
        }
    }
}
