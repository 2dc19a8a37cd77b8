/*
 * Carries one cast on the ton618:cast channel, made of a skill index, the power, damage and speed
 * tuning and the cutscene everyone flag. The codec pairs write with the private buffer constructor.
 * The two must handle the fields in the same order, skillIndex, power, damage, speed, then
 * everyone, or every field after a mismatch is misread.
 */
package cyou.rimuru.ton618.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CastPayload(int skillIndex, float power, float damage, float speed, boolean everyone)
        implements class_8710 {

    public static final class_8710.class_9154<CastPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ton618", "cast"));

    public static final class_9139<class_9129, CastPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf), buf -> new CastPayload(buf));

    private CastPayload(class_9129 buf) {
        this(buf.method_10816(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readBoolean());
    }

    private void write(class_9129 buf) {
        buf.method_10804(skillIndex);
        buf.method_52941(power);
        buf.method_52941(damage);
        buf.method_52941(speed);
        buf.method_52964(everyone);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
