// Stand-in for Minecraft's class_2248 (Block): one state per block, numbered for chunk storage.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

public class class_2248 extends class_4970 implements class_1935 {
    static final List<class_2680> STATES = new ArrayList<>();
    private final class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        // Each block gets exactly one state, unlike Minecraft, where every combination of a
        // block's properties is its own state.
        this.defaultState = new class_2680(this, STATES.size());
        STATES.add(defaultState);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return MapCodec.unit(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public class_1792 method_8389() {
        for (class_1792 item : class_7923.field_41178) {
            if (item instanceof class_1747 blockItem && blockItem.method_7711() == this) return item;
        }
        return class_1802.field_8162;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41175.method_10221(this));
    }
}
