/*
 * Creates and registers the void_floor block under the ton618 namespace in a static field
 * initializer. The block uses a nested block type with its own codec and a custom sound group.
 * Calling the empty init loads the class and so runs the registration. ModItems reads VOID_FLOOR
 * to build its block item, which also loads this class before that item is registered.
 */
package cyou.rimuru.ton618.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public final class ModBlocks {

    /**
     * One sound group is shared by the block, with 0.0F and 1.0F as its two numbers and the same
     * sound event in all five event slots.
     */
    private static final class_2498 SOUND_TYPE = new class_2498(0.0F, 1.0F,
            class_3417.field_42593, class_3417.field_42593,
            class_3417.field_42593, class_3417.field_42593,
            class_3417.field_42593);

    /**
     * The entity predicate passes its four arguments straight to class_2246.method_26114. The
     * three predicates after it return false for every state, world and position.
     */
    public static final class_2248 VOID_FLOOR = class_2246.method_63053(
            class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("ton618", "void_floor")),
            VoidFloorBlock::new,
            class_4970.class_2251.method_9637()
                    .method_9629(-1.0F, 3600000.8F)
                    .method_31710(class_3620.field_16008)
                    .method_9626(SOUND_TYPE)
                    .method_42327()
                    .method_22488()
                    .method_45477()
                    .method_26235((state, world, pos, entityType) ->
                            class_2246.method_26114(state, world, pos, entityType))
                    .method_26236((state, world, pos) -> false)
                    .method_26243((state, world, pos) -> false)
                    .method_26245((state, world, pos) -> false)
                    .method_50012(class_3619.field_15972));

    private ModBlocks() {
    }

    public static void init() {
    }

    /** Invisible, indestructible floor block. */
    public static final class VoidFloorBlock extends class_2248 {
        /**
         * The codec builds a VoidFloorBlock from settings through the public constructor, and
         * method_53969 returns it, so the type and its codec stay paired.
         */
        public static final MapCodec<VoidFloorBlock> CODEC = method_54094(VoidFloorBlock::new);

        public VoidFloorBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected MapCodec<? extends class_2248> method_53969() {
            return CODEC;
        }

        @Override
        protected boolean method_9579(class_2680 state) {
            return true;
        }

        @Override
        protected class_2464 method_9604(class_2680 state) {
            return class_2464.field_11455;
        }

        @Override
        protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
            return 1.0F;
        }
    }
}
