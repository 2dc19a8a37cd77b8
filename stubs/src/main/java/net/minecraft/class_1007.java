// Stand-in for Minecraft's class_1007 (PlayerEntityRenderer): fills a player's render state for a frame.
package net.minecraft;

public class class_1007 {
    /** Fills the state from the player: its id and its position. */
    public void method_62604(class_11890 player, class_10055 state, float tickProgress) {
        state.id = player.method_5628();
        state.x = player.method_23317();
        state.y = player.method_23318();
        state.z = player.method_23321();
    }
}
