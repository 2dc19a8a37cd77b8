// Stand-in for Minecraft's class_3230 (ChunkTicketType): how long a ticket lasts, and its flags.
package net.minecraft;

public record class_3230(long comp_3408, int comp_3409) {
}
