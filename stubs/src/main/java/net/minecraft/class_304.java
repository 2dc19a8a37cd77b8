// Stand-in for Minecraft's class_304 (KeyBinding): a named key with its GLFW key code; there is no keyboard here.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private final String category;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** The bound key's name as the game shows it: "H" for GLFW 72, "F1" for 290, "Not Bound" for -1. */
    public class_2561 method_16007() {
        String name;
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
            name = String.valueOf((char) code);
        } else if (code >= 290 && code <= 314) {
            name = "F" + (code - 289);
        } else if (code == 32) {
            name = "Space";
        } else if (code == -1) {
            name = "Not Bound";
        } else {
            name = "Key " + code;
        }
        return class_2561.method_43470(name);
    }

    @Override
    public String toString() {
        return translationKey;
    }
}
