/*
 * Serializes a cast event under ton618:cast as an entity id, three float coordinates and an active
 * flag, so positions travel at float rather than double precision.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.net.RimuPacket;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record CastPacket(int entityId, float posX, float posY, float posZ, boolean active) {
    public static final RimuPacket<CastPacket> PACKET =
            RimuPacket.of(new class_2960("ton618", "cast"), CastPacket.class, CastPacket::write, CastPacket::read);

    /**
     * Java evaluates constructor arguments left to right, so the reads run in write's order: id,
     * X, Y, Z, then the flag.
     */
    public static CastPacket read(class_2540 buf) {
        return new CastPacket(buf.method_10816(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
    }

    public void write(class_2540 buf) {
        buf.method_10804(entityId);
        buf.writeFloat(posX);
        buf.writeFloat(posY);
        buf.writeFloat(posZ);
        buf.writeBoolean(active);
    }
}
