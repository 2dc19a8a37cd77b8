// Stand-in for Minecraft's class_3928 (LevelLoadingScreen): the screen shown while the client enters a world.
package net.minecraft;

public class class_3928 {
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), 0xFF000000);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        class_327 font = class_310.method_1551().field_1772;
        context.method_25300(font, "Loading terrain...", context.method_51421() / 2, context.method_51443() / 2 - 4, 0xFFFFFFFF);
    }
}
