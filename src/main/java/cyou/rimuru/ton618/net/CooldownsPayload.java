/*
 * Syncs per-skill cooldown state on the ton618:cooldowns channel as parallel arrays, where
 * remaining, total, states and limits share an index, followed by a madmax flag and an access
 * byte. write drives everything off remaining.length. Its first pass sends the remaining and total
 * ticks and the lock state per entry, and its
 * second pass sends one Limits block of eight floats and a boolean per entry. read rebuilds the
 * arrays in the same two passes.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.skill.Tuning;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CooldownsPayload(int[] remaining, int[] total, byte[] states, Tuning.Limits[] limits,
                               boolean madmax, byte access) implements class_8710 {

    public static final class_8710.class_9154<CooldownsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ton618", "cooldowns"));

    public static final class_9139<class_9129, CooldownsPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf), CooldownsPayload::read);

    private static CooldownsPayload read(class_9129 buf) {
        // The count is capped at 4096, and all four arrays are sized from it, so index i names the
        // same entry in each.
        int count = Math.min(buf.method_10816(), 4096);
        int[] remaining = new int[count];
        int[] total = new int[count];
        byte[] states = new byte[count];
        for (int i = 0; i < count; i++) {
            remaining[i] = buf.method_10816();
            total[i] = buf.method_10816();
            states[i] = buf.readByte();
        }
        Tuning.Limits[] limits = new Tuning.Limits[count];
        for (int i = 0; i < count; i++) {
            limits[i] = new Tuning.Limits(
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readBoolean());
        }
        return new CooldownsPayload(remaining, total, states, limits, buf.readBoolean(), buf.readByte());
    }

    private void write(class_9129 buf) {
        buf.method_10804(remaining.length);
        for (int i = 0; i < remaining.length; i++) {
            buf.method_10804(remaining[i]);
            buf.method_10804(total[i]);
            // states may be shorter than remaining. Missing positions are sent as 0, so every entry still
            // carries a state byte and read stays aligned.
            buf.method_52997(i < states.length ? states[i] : 0);
        }
        for (int i = 0; i < remaining.length; i++) {
            // A missing or null limits entry is sent as Tuning.Limits.NONE, which keeps the second
            // pass exactly remaining.length blocks long.
            Tuning.Limits l = i < limits.length && limits[i] != null ? limits[i] : Tuning.Limits.NONE;
            buf.method_52941(l.powerMin());
            buf.method_52941(l.powerMax());
            buf.method_52941(l.widthMin());
            buf.method_52941(l.widthMax());
            buf.method_52941(l.speedMin());
            buf.method_52941(l.speedMax());
            buf.method_52941(l.damageMin());
            buf.method_52941(l.damageMax());
            buf.method_52964(l.erasure());
        }
        buf.method_52964(madmax);
        buf.method_52997(access);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
