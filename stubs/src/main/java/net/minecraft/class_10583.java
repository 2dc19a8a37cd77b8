// Stand-in for Minecraft's class_10583 (LazyEntityReference): an entity known by its UUID.
package net.minecraft;

import java.util.UUID;

public record class_10583<T>(UUID method_66263) {
}
