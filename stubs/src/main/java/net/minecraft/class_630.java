// Stand-in for Minecraft's class_630 (ModelPart): a model part's rotation angles.
package net.minecraft;

public class class_630 {
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
}
