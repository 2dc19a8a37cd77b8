// Stand-in for Minecraft's class_9779 (RenderTickCounter): how far the frame is into the next tick.
package net.minecraft;

public class class_9779 {
    private final float tickProgress;

    public class_9779(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    public float method_60637(boolean ignoreFreeze) {
        return tickProgress;
    }
}
