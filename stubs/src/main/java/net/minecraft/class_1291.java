// Stand-in for Minecraft's class_1291 (StatusEffect): a named effect.
package net.minecraft;

public record class_1291(String name) {
}
