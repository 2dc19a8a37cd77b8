// Stand-in for Minecraft's class_2680 (BlockState): a block's single state in the stand-in game.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;
    final int id;

    class_2680(class_2248 block, int id) {
        this.block = block;
        this.id = id;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** Whether the block is in the tag; the stand-in's blocks carry no tags. */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.members().contains(block);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
