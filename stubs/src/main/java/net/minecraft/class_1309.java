// Stand-in for Minecraft's class_1309 (LivingEntity): health, damage, death, hands and status effects.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private float health = 20.0F;
    private int deathTime;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    private final Map<class_6880<class_1291>, class_1293> effects = new HashMap<>();
    public boolean field_6252;

    protected class_1309(class_1937 world, String name) {
        super(world, name);
    }

    public float method_6032() {
        return health;
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    /** Takes damage; Resistance lowers it by a fifth per level. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Every hit lands here, with no invulnerability ticks after a hit, unlike Minecraft, where
        // hits soon after a previous one are blocked.
        if (!method_5805()) return false;
        class_1293 resistance = effects.get(class_1294.field_5907);
        if (resistance != null) amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.method_5578() + 1));
        if (amount <= 0.0F) return false;
        health = Math.max(0.0F, health - amount);
        if (health <= 0.0F) onDeath(source);
        return true;
    }

    @Override
    public void method_5768(class_3218 world) {
        if (!method_5805()) return;
        health = 0.0F;
        onDeath(world.method_48963().method_48830());
    }

    protected void onDeath(class_1282 source) {
    }

    public boolean method_6092(class_1293 effect) {
        // A new instance always replaces the old one of the same effect, even a stronger or longer
        // one, which Minecraft keeps.
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** Takes another's health and effects (the client's copy of the server's player). */
    protected void followLiving(class_1309 other) {
        health = other.health;
        effects.clear();
        effects.putAll(other.effects);
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    public void method_6104(class_1268 hand) {
        field_6252 = true;
    }

    /** Effects count down; a dead body stays 20 ticks, then is removed (players stay until they respawn). */
    @Override
    public void method_5773() {
        super.method_5773();
        effects.values().removeIf(e -> !e.tick());
        if (method_29504() && !(this instanceof class_1657) && ++deathTime >= 20) method_31472();
    }

    @Override
    protected void onVoid() {
        if (world instanceof class_3218 server) method_64397(server, server.method_48963().method_48830(), 4.0F);
    }
}
