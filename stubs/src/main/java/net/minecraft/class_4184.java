// Stand-in for Minecraft's class_4184 (Camera): where the frame is seen from and the point it looks at.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private class_243 lookAt = class_243.field_1353;

    /** Places the camera (the host puts it at the client player's eye each frame, looking where the player looks). */
    public void update(class_243 pos, class_243 lookAt) {
        this.pos = pos;
        this.lookAt = lookAt;
    }

    public class_243 method_71156() {
        return pos;
    }

    /** The point the camera looks at. */
    public class_243 lookAt() {
        return lookAt;
    }
}
