/*
 * Carries one cast on the ton618:cast channel, made of a caster entity id, a position and an
 * instant flag. The codec pairs write with the private buffer constructor. The two must handle the
 * fields in the same order, casterId, x, y, z, then instant, or every field after a mismatch is
 * misread.
 */
package cyou.rimuru.ton618.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CastPayload(int casterId, float x, float y, float z, boolean instant)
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
        buf.method_10804(casterId);
        buf.method_52941(x);
        buf.method_52941(y);
        buf.method_52941(z);
        buf.method_52964(instant);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
