// Replacement of the author's library (rimulib): Erasure, hurting or unmaking an entity, written from its callers.
package cyou.rimuru.rimulib.erase;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/** Applies an {@link ErasePolicy} to one entity. Afterwards the caller keeps only entities still present and alive. */
public final class Erasure {
    private Erasure() {
    }

    /**
     * A non-living entity is discarded. A living one takes {@code damage} of the hit type from {@code attacker}; when
     * the damage is infinite or at least its health it is killed with the erase type instead. A living entity that
     * ends dead and is not a player is then removed from the world.
     */
    public static void hit(ErasePolicy policy, class_3218 level, class_1297 entity, class_3222 attacker, float damage) {
        if (entity == null || entity.method_31481()) return;
        if (!(entity instanceof class_1309 living)) {
            entity.method_31472();
            return;
        }
        if (Float.isInfinite(damage) && damage > 0 || damage >= living.method_6032()) {
            living.method_64397(level, source(level, policy.eraseType, attacker), Float.MAX_VALUE);
            // Damage can be blocked; an erasure still ends the entity.
            if (living.method_5805()) living.method_5768(level);
        } else if (damage > 0) {
            living.method_64397(level, source(level, policy.hitType, attacker), damage);
        }
        if (!living.method_5805() && !(living instanceof class_1657) && !living.method_31481()) {
            living.method_31472();
        }
    }

    /** A damage source of {@code type} by {@code attacker}; the generic source when the type is not registered. */
    private static class_1282 source(class_3218 level, class_5321<class_8110> type, class_3222 attacker) {
        class_2378<class_8110> types = level.method_30349().method_30530(class_7924.field_42534);
        return types.method_46746(type)
                .<class_1282>map(entry -> new class_1282(entry, attacker))
                .orElseGet(() -> level.method_48963().method_48830());
    }
}
