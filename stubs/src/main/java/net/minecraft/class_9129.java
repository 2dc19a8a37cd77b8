// Stand-in for Minecraft's class_9129 (RegistryByteBuf), the buffer payload codecs work on.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {
    }

    public class_9129(byte[] bytes) {
        super(bytes);
    }
}
