// Stand-in for Minecraft's class_10055 (PlayerEntityRenderState): a player's render state.
package net.minecraft;

public class class_10055 extends class_10017 {
    /** The player's entity id. */
    public int id;
}
