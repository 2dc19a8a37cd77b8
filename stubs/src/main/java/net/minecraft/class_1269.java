// Stand-in for Minecraft's class_1269 (ActionResult), for the stand-in game.
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = new class_9859("PASS");
    class_1269 field_5812 = new class_9860("SUCCESS");
    class_1269 field_5814 = new class_9859("FAIL");

    /** A result that ends the interaction without success. */
    record class_9859(String name) implements class_1269 {
    }

    /** A successful result. */
    record class_9860(String name) implements class_1269 {
    }
}
