// Stand-in for Minecraft's class_1308 (MobEntity): the plain mob the stand-in spawns around the player.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1308(class_1937 world) {
        super(world, "Zombie");
    }
}
