/*
 * Transfers per-entry cooldown state as parallel arrays under ton618:cooldowns. The layout is a
 * count, then id, ticks and flag for each entry, then a second pass of eight floats and a boolean
 * per entry for the Tuning.Limits, then the enabled flag and mode byte. read rebuilds the arrays
 * in that order, so its two loops must stay in step with write's.
 */
package cyou.rimuru.ton618.net;

import cyou.rimuru.rimulib.net.RimuPacket;
import cyou.rimuru.rimulib.skill.Tuning;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record CooldownsPacket(int[] ids, int[] ticks, byte[] flags, Tuning.Limits[] limits,
                              boolean enabled, byte mode) {
    public static final RimuPacket<CooldownsPacket> PACKET = RimuPacket.of(new class_2960("ton618", "cooldowns"),
            CooldownsPacket.class, CooldownsPacket::write, CooldownsPacket::read);

    private static CooldownsPacket read(class_2540 buf) {
        // The entry count is capped at 4096, and all four arrays are sized to it.
        int count = Math.min(buf.method_10816(), 4096);
        int[] ids = new int[count];
        int[] ticks = new int[count];
        byte[] flags = new byte[count];
        for (int i = 0; i < count; i++) {
            ids[i] = buf.method_10816();
            ticks[i] = buf.method_10816();
            flags[i] = buf.readByte();
        }
        Tuning.Limits[] limits = new Tuning.Limits[count];
        for (int i = 0; i < count; i++)
            limits[i] = new Tuning.Limits(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
        return new CooldownsPacket(ids, ticks, flags, limits, buf.readBoolean(), buf.readByte());
    }

    /**
     * ids.length drives both passes, so ticks must be at least as long as ids. Shorter flags or
     * limits arrays, and null limits, are filled with 0 and Tuning.Limits.NONE. Each limit block
     * is 33 bytes, so two entries add 66 bytes.
     */
    public void write(class_2540 buf) {
        buf.method_10804(ids.length);
        for (int i = 0; i < ids.length; i++) {
            buf.method_10804(ids[i]);
            buf.method_10804(ticks[i]);
            buf.writeByte(i < flags.length ? flags[i] : 0);
        }
        for (int i = 0; i < ids.length; i++) {
            Tuning.Limits lim = i < limits.length && limits[i] != null ? limits[i] : Tuning.Limits.NONE;
            buf.writeFloat(lim.powerMin()); buf.writeFloat(lim.powerMax());
            buf.writeFloat(lim.widthMin()); buf.writeFloat(lim.widthMax());
            buf.writeFloat(lim.speedMin()); buf.writeFloat(lim.speedMax());
            buf.writeFloat(lim.damageMin()); buf.writeFloat(lim.damageMax());
            buf.writeBoolean(lim.erasure());
        }
        buf.writeBoolean(enabled);
        buf.writeByte(mode);
    }
}
