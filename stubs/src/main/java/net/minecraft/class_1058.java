// Stand-in for Minecraft's class_1058 (Sprite): a rectangle of an atlas, in UV coordinates.
package net.minecraft;

public class class_1058 {
    private final float minU, minV, maxU, maxV;

    class_1058(float minU, float minV, float maxU, float maxV) {
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
    }

    public float method_4594() {
        return minU;
    }

    public float method_4593() {
        return minV;
    }

    public float method_4577() {
        return maxU;
    }

    public float method_4575() {
        return maxV;
    }
}
