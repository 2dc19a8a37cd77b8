// Stand-in for Fabric API's HudElementRegistry: the HUD's elements by id, drawn in order each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /** Adds an element after all the others; each id once. */
    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("HUD element " + id + " is already registered");
        ELEMENTS.put(id, element);
    }

    /** Replaces a registered element, in its place, with what the function makes of it. */
    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        HudElement old = ELEMENTS.get(id);
        if (old == null) throw new IllegalArgumentException("No HUD element " + id + " to replace");
        ELEMENTS.put(id, replacer.apply(old));
    }

    /** Host: forgets every element (a new client starts from the vanilla ones). */
    public static void clear() {
        ELEMENTS.clear();
    }

    /** Host: the ids of the elements, in drawing order. */
    public static List<class_2960> ids() {
        return List.copyOf(ELEMENTS.keySet());
    }

    /** Host: draws every element in order. */
    public static void render(class_332 context, class_9779 tickCounter) {
        for (HudElement element : new ArrayList<>(ELEMENTS.values())) element.render(context, tickCounter);
    }
}
