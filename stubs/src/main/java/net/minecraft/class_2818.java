// Stand-in for Minecraft's class_2818 (WorldChunk): the block states of one 16x16 column of the world.
package net.minecraft;

public final class class_2818 {
    private final byte[] blocks;

    class_2818(class_2680[] layers) {
        blocks = new byte[16 * 16 * layers.length];
        for (int y = 0; y < layers.length; y++) {
            for (int i = 0; i < 256; i++) blocks[y * 256 + i] = (byte) layers[y].id;
        }
    }

    class_2680 get(int x, int y, int z) {
        return class_2248.STATES.get(blocks[(y * 16 + z) * 16 + x] & 0xFF);
    }

    void set(int x, int y, int z, class_2680 state) {
        blocks[(y * 16 + z) * 16 + x] = (byte) state.id;
    }
}
