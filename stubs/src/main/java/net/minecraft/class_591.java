// Stand-in for Minecraft's class_591 (PlayerEntityModel): sets the player model's angles from a render state.
package net.minecraft;

public class class_591 extends class_572 {
    /** Sets the angles for the state; the stand-in's players stand still, so the arms rest. */
    public void method_62110(class_10055 state) {
        for (class_630 arm : new class_630[]{field_3401, field_27433}) {
            arm.field_3654 = 0.0F;
            arm.field_3675 = 0.0F;
            arm.field_3674 = 0.0F;
        }
    }
}
