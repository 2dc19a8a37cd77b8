// Stand-in for Minecraft's class_238 (Box), for the stand-in game.
package net.minecraft;

public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public boolean method_1008(double x, double y, double z) {
        // Points on the max faces count as inside here, unlike Minecraft's Box.contains, which
        // excludes the upper bounds.
        return x >= field_1323 && x <= field_1320 && y >= field_1322 && y <= field_1325 && z >= field_1321 && z <= field_1324;
    }
}
