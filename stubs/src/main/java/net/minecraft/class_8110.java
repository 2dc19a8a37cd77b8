// Stand-in for Minecraft's class_8110 (DamageType): read from data/<ns>/damage_type/*.json.
package net.minecraft;

public record class_8110(String comp_1242) {
}
