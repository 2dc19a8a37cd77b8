// Stand-in for Fabric API's FabricItemGroupEntries.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_7704;

@FunctionalInterface
public interface FabricItemGroupEntries extends class_7704 {
}
