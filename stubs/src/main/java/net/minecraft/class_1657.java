// Stand-in for Minecraft's class_1657 (PlayerEntity): abilities, game mode and the messages a player gets.
package net.minecraft;


public abstract class class_1657 extends class_11890 {
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1937 world, String name) {
        super(world, name);
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public boolean method_68878() {
        return abilities.field_7477;
    }

    /** A chat line, or the action bar when {@code overlay}: the client shows (and the stand-in prints) its own player's. */
    public void method_7353(class_2561 message, boolean overlay) {
        class_310 client = class_310.method_1551();
        if (client != null) client.receiveMessage(this, message, overlay);
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    @Override
    protected boolean hasGravity() {
        return !abilities.field_7479 && super.hasGravity();
    }

    @Override
    protected void onDeath(class_1282 source) {
        method_7353(source.method_5506(this), false);
    }
}
