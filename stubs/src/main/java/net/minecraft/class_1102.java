// Stand-in for Minecraft's class_1102 (AbstractSoundInstance): the fields a sound instance carries.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_2960 field_5448;
    protected final class_3419 field_5447;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected boolean field_5446;
    protected int field_5451;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5478;
    protected boolean field_18936;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this(sound.comp_3319(), category, random);
    }

    /**
     * The random argument is ignored here; the game keeps it on the instance.
     */
    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.field_5448 = id;
        this.field_5447 = category;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448;
    }

    @Override
    public class_3419 method_4774() {
        return field_5447;
    }

    @Override
    public float method_4781() {
        // Unscaled here; the game multiplies it by the chosen sound's own volume.
        return field_5442;
    }

    @Override
    public boolean method_4786() {
        return field_5446;
    }

    @Override
    public String toString() {
        return field_5448.toString();
    }
}
