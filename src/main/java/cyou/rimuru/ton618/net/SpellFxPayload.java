/*
 * Describes one spell effect on the ton618:spell_fx channel: a skill index and the caster's entity
 * id, the caster's position and the hole centre, the caster's yaw, a seed, a list of extra ints,
 * and the flags, power and speed. The
 * buffer constructor reads the fields in the same order write emits them, with the extras list
 * between seed and count. The two must change together.
 */
package cyou.rimuru.ton618.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpellFxPayload(int skillIndex, int casterId, double x, double y, double z,
                             double centerX, double centerY, double centerZ, float casterYaw,
                             long seed, int[] extras, int flags, float power,
                             float speed) implements class_8710 {

    /**
     * Each suffix equals the mask's value, for example 1 << 2 is 4 and 1 << 11 is 2048.
     */
    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_4 = 1 << 2;
    public static final int FLAG_BIT_8 = 1 << 3;
    public static final int FLAG_BIT_2048 = 1 << 11;

    public static final class_8710.class_9154<SpellFxPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ton618", "spell_fx"));

    public static final class_9139<class_9129, SpellFxPayload> CODEC =
            class_8710.method_56484((payload, buf) -> payload.write(buf), SpellFxPayload::new);

    private SpellFxPayload(class_9129 buf) {
        this(buf.method_10816(), buf.method_10816(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readLong(), readExtras(buf), buf.method_10816(),
                buf.readFloat(), buf.readFloat());
    }

    private static int[] readExtras(class_9129 buf) {
        // The same 2048 cap that write applies is applied again when reading.
        int n = Math.min(buf.method_10816(), 2048);
        int[] extras = new int[n];
        for (int i = 0; i < n; i++) extras[i] = buf.method_10816();
        return extras;
    }

    private void write(class_9129 buf) {
        buf.method_10804(skillIndex);
        buf.method_10804(casterId);
        buf.method_52940(x);
        buf.method_52940(y);
        buf.method_52940(z);
        buf.method_52940(centerX);
        buf.method_52940(centerY);
        buf.method_52940(centerZ);
        buf.method_52941(casterYaw);
        buf.method_52974(seed);
        // Only the first 2048 extras are sent, and the length written matches them. For example,
        // 3000 extras send n = 2048 values, so read stays aligned with the fields that follow.
        int n = Math.min(extras.length, 2048);
        buf.method_10804(n);
        for (int i = 0; i < n; i++) buf.method_10804(extras[i]);
        buf.method_10804(flags);
        buf.method_52941(power);
        buf.method_52941(speed);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
