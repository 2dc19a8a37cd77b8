// Stand-in for Minecraft's class_8589 (CommonPlayerSpawnInfo): the world a player spawns into.
package net.minecraft;

public record class_8589(class_5321<class_1937> comp_1554) {
}
