// Stand-in for Minecraft's class_6862 (TagKey), with the members the stand-in world puts in it.
package net.minecraft;

import java.util.Set;

public record class_6862<T>(class_2960 id, Set<T> members) {
}
