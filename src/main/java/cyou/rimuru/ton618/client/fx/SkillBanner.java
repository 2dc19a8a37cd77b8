/*
 * Keeps at most two skill banners in a static list. show fills the list, tick ages the banners,
 * and render draws them top to bottom, starting just below a quarter of the screen height. Each
 * banner snaps in, holds, and fades out within 70 ticks, drawing a tier line, a scaled and glowing
 * name, and an underline.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.text.Overlay;
import cyou.rimuru.rimulib.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Matrix3x2fStack;

public final class SkillBanner {
    private static final int LIFETIME = 70;  // ticks (3.5 s at 20 TPS)

    /**
     * ticks is a one-element array so tick can raise the age in place inside the otherwise fixed
     * record.
     */
    private record SkillEntry(Skill skill, boolean bound, int[] ticks) {
    }

    private static final List<SkillEntry> entries = new ArrayList<>();

    private SkillBanner() {
    }

    public static void show(Skill skill, boolean bound, class_243 pos) {
        class_310 client = class_310.method_1551();
        // Casts with no local player, or more than 160 away from it, show no banner.
        if (client.field_1724 == null || client.field_1724.method_73189().method_1022(pos) > 160.0D) return;
        entries.removeIf(entry -> entry.skill == skill);  // replaces this skill's previous banner
        // New banners start at age 0; after adding, the oldest are dropped until only two remain.
        entries.add(new SkillEntry(skill, bound, new int[1]));
        while (entries.size() > 2) entries.remove(0);
    }

    /** Runs on the client tick from {@link EffectManager}. */
    static void tick() {
        // Pre-increment: a banner is removed on the tick its age becomes 71, just after its fade
        // ends at age 70.
        entries.removeIf(entry -> ++entry.ticks[0] > LIFETIME);
    }

    public static void render(class_332 graphics, float partialTick) {
        Overlay.begin(graphics);
        renderEntries(graphics, partialTick);
        Overlay.end(graphics);
    }

    private static void renderEntries(class_332 g, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        int cx = Overlay.width(g) / 2;
        int y = Overlay.height(g) / 4 + 6;
        for (SkillEntry entry : entries) {
            float age = entry.ticks[0] + partialTick;
            float snap = class_3532.method_15363(age / 7F, 0F, 1F);          // snap in over ~0.35 s
            float exit = class_3532.method_15363((age - 54F) / 16F, 0F, 1F); // fade over the last ~0.8 s
            // Alpha reaches 1 at age 7 and falls to 0 by age 70; for example, age 62 gives 0.5 and
            // a = 127.
            float alpha = snap * (1F - exit);
            if (alpha < 0.03F) continue;
            int a = (int) (alpha * 255);
            // tier line, letter-spaced wider while snapping in
            int track = (int) (1F + (1F - snap) * 3F);
            String line = spaceOut((entry.bound ? "Bound to the Goal of All Life Is Death" : entry.skill.tier())
                .toUpperCase(), track);
            g.method_25300(font, line, cx, y, (a << 24) | 0xE8C66A);
            // skill name — big, color-coded, snapping in
            String name = entry.skill.title();
            // The scale fits the name into 55% of the screen width, capped at 2.6, then grows up
            // to 1.45× while snapping in: a screen 400 wide and a name 80 wide give 2.75, capped
            // to 2.6, and 3.77 at snap 0.
            float scale = Math.min(2.6F, Overlay.width(g)
                * 0.55F / Math.max(1, font.method_1727(name))) * (1F + (1F - snap) * 0.45F);
            int color = entry.bound ? 0xFFD36B : entry.skill.color();
            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(cx, y + 14);
            pose.scale(scale, scale);
            int w = font.method_1727(name);
            int glow = (int) (a * 0.28F);
            // Eight copies shifted one unit around the name draw a faint outline, then a white
            // pass and a 55% tinted pass go on top, so this order decides which layer shows.
            for (int ox = -1; ox <= 1; ox++) for (int oy = -1; oy <= 1; oy++)
                if (ox != 0 || oy != 0)
                    g.method_51433(font, name, -w / 2 + ox, oy, (glow << 24) | (color & 0xFFFFFF), false);
            g.method_51433(font, name, -w / 2, 0, (a << 24) | 0xFFFFFF, false);
            g.method_51433(font, name, -w / 2, 0, ((int) (a * 0.55F) << 24) | (color & 0xFFFFFF), false);
            pose.popMatrix();
            // the name-shaped underline, sweeping out from the word's center
            float sweep = class_3532.method_15363(age / 14F, 0F, 1F);  // draw in over ~0.7 s
            int under = (int) (w * scale * 0.55F * sweep);
            int uy = y + 14 + (int) (10 * scale) + 3;
            // Six bars on one row, each narrower and more opaque, brighten the centre: bar 0 spans
            // the full half-width at 25% alpha, and bar 5 a sixth of it at 90%.
            for (int seg = 0; seg < 6; seg++) {
                int half = under * (6 - seg) / 6;
                int barAlpha = (int) (a * (0.25F + 0.15F * seg));
                g.method_25294(cx - half, uy, cx + half, uy + 1, (barAlpha << 24) | 0xE8C66A);
            }
            y += (int) (10 * scale) + 26;
        }
    }

    /** Puts letterSpacing spaces between the characters of s. */
    private static String spaceOut(String s, int letterSpacing) {
        // No spacing follows the last character: "AB" with 2 becomes "A  B".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            out.append(s.charAt(i));
            if (i < s.length() - 1) out.append(" ".repeat(letterSpacing));
        }
        return out.toString();
    }
}
