// Stand-in for Minecraft's class_1282 (DamageSource): a damage type and the entity behind it.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** The death message shown in chat: death.attack.<message_id>, or its .player form with an attacker. */
    public class_2561 method_5506(class_1309 killed) {
        String key = "death.attack." + type.comp_349().comp_1242();
        return attacker == null
                ? class_2561.method_43469(key, killed.method_5477())
                : class_2561.method_43469(key + ".player", killed.method_5477(), attacker.method_5477());
    }
}
