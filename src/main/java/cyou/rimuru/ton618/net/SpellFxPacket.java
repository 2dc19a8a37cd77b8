/*
 * Describes a spell effect under ton618:spell_fx: spell and caster ids, a position and direction
 * as doubles, radius, seed, a list of particle ids, duration, scale and speed. The buffer
 * constructor rebuilds the record by reading every field in the order write emits it.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.net.RimuPacket;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record SpellFxPacket(int spellId, int casterId,
                            double posX, double posY, double posZ,
                            double dirX, double dirY, double dirZ,
                            float radius, long seed,
                            int[] particleIds, int duration,
                            float scale, float speed) {
    /**
     * The three flag values are distinct single bits, so they can be combined with OR; for
     * example, 1 | 8 gives 9.
     */
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 4;
    public static final int FLAG_THIRD = 8;
    public static final int MAX_PARTICLES = 2048;

    public static final RimuPacket<SpellFxPacket> PACKET = RimuPacket.of(
            new class_2960("ton618", "spell_fx"), SpellFxPacket.class, SpellFxPacket::write, SpellFxPacket::new);

    /**
     * Constructor arguments are evaluated left to right, which is what lines the reads up with
     * write's field order.
     */
    public SpellFxPacket(class_2540 buf) {
        this(buf.method_10816(), buf.method_10816(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readLong(),
                readIds(buf), buf.method_10816(),
                buf.readFloat(), buf.readFloat());
    }

    private static int[] readIds(class_2540 buf) {
        int[] ids = new int[Math.min(buf.method_10816(), MAX_PARTICLES)];
        for (int i = 0; i < ids.length; i++)
            ids[i] = buf.method_10816();
        return ids;
    }

    public void write(class_2540 buf) {
        buf.method_10804(spellId);
        buf.method_10804(casterId);
        buf.writeDouble(posX);
        buf.writeDouble(posY);
        buf.writeDouble(posZ);
        buf.writeDouble(dirX);
        buf.writeDouble(dirY);
        buf.writeDouble(dirZ);
        buf.writeFloat(radius);
        buf.writeLong(seed);
        // Both sides cap the particle list at MAX_PARTICLES. With 3000 ids, only the first 2048
        // are written and the rest are dropped.
        int size = Math.min(particleIds.length, MAX_PARTICLES);
        buf.method_10804(size);
        for (int i = 0; i < size; i++)
            buf.method_10804(particleIds[i]);
        buf.method_10804(duration);
        buf.writeFloat(scale);
        buf.writeFloat(speed);
    }
}
