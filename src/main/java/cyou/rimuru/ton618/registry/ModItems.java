/*
 * Registers the ton618:ton_618 item, a SkillItem wrapping ModSkills.TON_618_SKILLS, and a block
 * item for the void floor, then sets up a ton618 creative tab. The items register in static
 * initializers, and reading ModSkills and ModBlocks fields loads those classes first.
 * registerItemGroup adds TON_618 to the new tab and to one existing tab.
 */
package cyou.rimuru.ton618.registry;

import cyou.rimuru.ton618.magic.SkillItem;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {

    public static final class_5321<class_1792> ITEM_KEY = class_5321.method_29179(class_7924.field_41197,
            class_2960.method_60655("ton618", "ton_618"));

    public static final class_1792 TON_618 = class_1802.method_51348(ITEM_KEY,
            settings -> new SkillItem(ModSkills.TON_618_SKILLS, settings),
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904).method_24359());

    public static final class_1792 VOID_FLOOR_ITEM = registerBlockItem("void_floor", ModBlocks.VOID_FLOOR);

    private ModItems() {
    }

    /**
     * Builds the key from name in the ton618 namespace and registers a class_1747 around block.
     * The item id therefore matches the block id whenever name equals the block's path, as it does
     * for void_floor.
     */
    private static class_1792 registerBlockItem(String name, class_2248 block) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197,
                class_2960.method_60655("ton618", name));
        return class_1802.method_51348(key,
                settings -> new class_1747(block, settings),
                new class_1792.class_1793().method_63685());
    }

    public static void registerItemGroup() {
        class_2378.method_10230(class_7923.field_44687,
                class_2960.method_60655("ton618", "ton618"),
                FabricItemGroup.builder()
                        .method_47321(class_2561.method_43471("itemGroup.ton618"))
                        .method_47320(() -> new class_1799(TON_618))
                        .method_47317((context, entries) -> entries.method_45421(TON_618))
                        .method_47324());
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202)
                .register(entries -> entries.method_45421(TON_618));
    }
}
