// Stand-in of Brigadier's Message for the stand-in game.
package com.mojang.brigadier;

/** A piece of text a command can show; Minecraft's text (class_2561) extends it. */
public interface Message {
    String getString();
}
