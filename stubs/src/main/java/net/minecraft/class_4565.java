// Stand-in for Minecraft's class_4565 (DataCommandStorage): compounds by id, as /data storage keeps them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4565 {
    private final Map<class_2960, class_2487> storage = new HashMap<>();

    public class_2487 method_22546(class_2960 id) {
        class_2487 tag = storage.get(id);
        return tag != null ? tag : new class_2487();
    }

    public void method_22547(class_2960 id, class_2487 tag) {
        storage.put(id, tag.method_10553());
    }
}
