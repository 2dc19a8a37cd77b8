// Stand-in for Minecraft's class_572 (BipedEntityModel): a two-armed model's arm parts.
package net.minecraft;

public class class_572 {
    public final class_630 field_3401 = new class_630(); // rightArm
    public final class_630 field_27433 = new class_630(); // leftArm
}
