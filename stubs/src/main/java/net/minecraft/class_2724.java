// Stand-in for Minecraft's class_2724 (PlayerRespawnS2CPacket): tells the client its player is now in another world.
package net.minecraft;

public record class_2724(class_8589 comp_1728, byte comp_1729) {
}
