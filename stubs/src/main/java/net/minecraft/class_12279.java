// Stand-in for Minecraft's class_12279 (GameRule): a rule's name and default.
package net.minecraft;

public record class_12279<T>(String name, T defaultValue) {
}
