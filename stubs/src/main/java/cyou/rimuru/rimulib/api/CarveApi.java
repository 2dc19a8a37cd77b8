// Replacement of the author's library (rimulib): CarveApi, flattening land to a per-column height, written from its callers.
package cyou.rimuru.rimulib.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import cyou.rimuru.rimulib.terrain.Carving;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/** Land cuts: every column inside a disc is cleared down to a height the caller picks per column. */
public final class CarveApi {
    private CarveApi() {
    }

    /** The target surface of a column: blocks above it are removed; {@link Integer#MIN_VALUE} leaves the column. */
    @FunctionalInterface
    public interface Column {
        int target(int x, int z);
    }

    /**
     * A cut over the chunks the disc of {@code radius} around {@code center} touches. {@code floor}, when not null,
     * is laid at each column's target height; null carves only.
     */
    public static Cut flatten(class_3218 level, class_243 center, double radius, Column target, class_2680 floor) {
        return new Cut(level, center, radius, target, floor);
    }

    /** The work of one cut, done chunk by chunk, nearest first; the owner ticks it, then {@link #start()} hands it on. */
    public static final class Cut {
        private final class_3218 level;
        private final Column target;
        private final class_2680 floor;
        /** Chunks by distance of their nearest point from the centre, and those distances. */
        private final List<class_1923> chunks = new ArrayList<>();
        private final double[] distance;
        private int next;
        private int perTick = 16;
        private String name = "cut";
        private Consumer<class_1923> acquire = chunk -> { };
        private Consumer<class_1923> release = chunk -> { };
        /** The chunk being carved, acquired and not yet released. */
        private class_1923 held;
        private boolean started;

        private Cut(class_3218 level, class_243 center, double radius, Column target, class_2680 floor) {
            this.level = level;
            this.target = target;
            this.floor = floor;
            double px = center.field_1352, pz = center.field_1350;
            List<double[]> found = new ArrayList<>();
            if (radius >= 0 && !Double.isInfinite(radius)) {
                for (int cx = (int) Math.floor((px - radius) / 16); cx <= (int) Math.floor((px + radius) / 16); cx++) {
                    for (int cz = (int) Math.floor((pz - radius) / 16); cz <= (int) Math.floor((pz + radius) / 16); cz++) {
                        double dx = Math.max(0, Math.max(cx * 16 - px, px - (cx * 16 + 16)));
                        double dz = Math.max(0, Math.max(cz * 16 - pz, pz - (cz * 16 + 16)));
                        double d = Math.sqrt(dx * dx + dz * dz);
                        if (d <= radius) found.add(new double[] {d, cx, cz});
                    }
                }
            }
            found.sort(Comparator.comparingDouble(f -> f[0]));
            distance = new double[found.size()];
            for (int i = 0; i < found.size(); i++) {
                distance[i] = found.get(i)[0];
                chunks.add(new class_1923((int) found.get(i)[1], (int) found.get(i)[2]));
            }
        }

        /** At most this many chunks per tick. */
        public Cut perTick(int chunksPerTick) {
            this.perTick = Math.max(1, chunksPerTick);
            return this;
        }

        /** A label for the log. */
        public Cut named(String name) {
            this.name = name;
            return this;
        }

        /** {@code acquire} runs before a chunk is carved (e.g. to load it), {@code release} after. */
        public Cut streaming(Consumer<class_1923> acquire, Consumer<class_1923> release) {
            this.acquire = acquire;
            this.release = release;
            return this;
        }

        /** Every chunk the cut covers, nearest first. */
        public Collection<class_1923> chunks() {
            return Collections.unmodifiableList(chunks);
        }

        /** Carves up to the per-tick number of the nearest chunks left whose nearest point is within {@code reach}. */
        public void tick(double reach) {
            for (int done = 0; done < perTick && next < chunks.size() && distance[next] <= reach; done++) {
                carve(chunks.get(next++));
            }
        }

        /** Hands whatever is left to {@link Carving}, which finishes it with unlimited reach. */
        public void start() {
            if (started || next >= chunks.size()) return;
            started = true;
            Carving.start(level, new Carving.Job() {
                @Override
                public String name() {
                    return name;
                }

                @Override
                public boolean step() {
                    tick(Double.MAX_VALUE);
                    return next >= chunks.size();
                }

                @Override
                public void cancel() {
                    next = chunks.size();
                    if (held != null) {
                        class_1923 chunk = held;
                        held = null;
                        release.accept(chunk);
                    }
                }
            });
        }

        private void carve(class_1923 chunk) {
            held = chunk;
            acquire.accept(chunk);
            try {
                int bottom = level.method_31607();
                int top = level.method_31600();
                class_2680 air = class_2246.field_10124.method_9564();
                for (int x = chunk.field_9181 * 16; x < chunk.field_9181 * 16 + 16; x++) {
                    for (int z = chunk.field_9180 * 16; z < chunk.field_9180 * 16 + 16; z++) {
                        int t = target.target(x, z);
                        if (t == Integer.MIN_VALUE) continue;
                        for (long y = Math.max((long) t + 1, bottom); y <= top; y++) {
                            class_2338 pos = new class_2338(x, (int) y, z);
                            if (!level.method_8320(pos).method_26215()) level.method_8652(pos, air, 3);
                        }
                        if (floor != null && t >= bottom && t <= top) {
                            level.method_8652(new class_2338(x, t, z), floor, 3);
                        }
                    }
                }
            } finally {
                if (held == chunk) {
                    held = null;
                    release.accept(chunk);
                }
            }
        }
    }
}
