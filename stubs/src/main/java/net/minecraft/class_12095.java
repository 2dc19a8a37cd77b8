// Stand-in for Minecraft's class_12095 (PermissionSourcePredicate): a permission check as a predicate on sources.
package net.minecraft;

import java.util.function.Predicate;

public record class_12095<T extends class_12097>(class_12090 check) implements Predicate<T> {
    public boolean method_75032(T source) {
        return check.allows(source.permissionLevel());
    }

    @Override
    public boolean test(T source) {
        return method_75032(source);
    }
}
