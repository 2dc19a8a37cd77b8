// Replacement of the author's library (rimulib): ErasePolicy, the damage types of an erasure, written from its callers.
package cyou.rimuru.rimulib.erase;

import net.minecraft.class_5321;
import net.minecraft.class_8110;

/** How {@link Erasure#hit} hurts: {@code hitType} for an ordinary hit, {@code eraseType} for a lethal one. */
public final class ErasePolicy {
    final class_5321<class_8110> eraseType;
    final class_5321<class_8110> hitType;

    private ErasePolicy(class_5321<class_8110> eraseType, class_5321<class_8110> hitType) {
        this.eraseType = eraseType;
        this.hitType = hitType;
    }

    /** Lethal hits unmake the entity (killed with {@code eraseType}, then removed); others hurt with {@code hitType}. */
    public static ErasePolicy unmake(class_5321<class_8110> eraseType, class_5321<class_8110> hitType) {
        return new ErasePolicy(eraseType, hitType);
    }
}
