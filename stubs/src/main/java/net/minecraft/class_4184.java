// Stand-in for Minecraft's class_4184 (Camera): where the frame is seen from.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;

    /** Places the camera (the host puts it at the client player's eye each frame). */
    public void update(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_71156() {
        return pos;
    }
}
