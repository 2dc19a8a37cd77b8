// Replacement of the author's library (rimulib): Carving, the runner of started land cuts, written from its callers.
package cyou.rimuru.rimulib.terrain;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finishes started land cuts ({@code CarveApi.Cut.start()}) in the background: each server tick every cut of
 * that server's levels does one step until it is done. Everything is dropped when the server stops.
 */
public final class Carving {
    /** A started cut as the runner sees it. */
    public interface Job {
        String name();

        /** One tick of work; true once nothing is left. */
        boolean step();

        /** Stops for good, giving back whatever the job holds. */
        void cancel();
    }

    private static final Logger LOG = LoggerFactory.getLogger("rimulib");
    private static final Map<class_3218, List<Job>> RUNNING = new IdentityHashMap<>();
    /** The Fabric events outlive a server, so the hooks are added once per process. */
    private static boolean hooked;

    private Carving() {
    }

    /** Takes over a started job in {@code level}. */
    public static void start(class_3218 level, Job job) {
        if (!hooked) {
            hooked = true;
            ServerTickEvents.END_SERVER_TICK.register(Carving::tick);
            ServerLifecycleEvents.SERVER_STOPPED.register(server -> RUNNING.clear());
        }
        RUNNING.computeIfAbsent(level, l -> new ArrayList<>()).add(job);
    }

    /** Cancels the started cuts of {@code level} (land already cut stays) and returns how many there were. */
    public static int abandonIn(class_3218 level) {
        List<Job> jobs = RUNNING.remove(level);
        if (jobs == null) return 0;
        for (Job job : jobs) job.cancel();
        return jobs.size();
    }

    private static void tick(MinecraftServer server) {
        for (class_3218 level : new ArrayList<>(RUNNING.keySet())) {
            if (level.method_8503() != server) continue;
            List<Job> jobs = RUNNING.get(level);
            for (Job job : new ArrayList<>(jobs)) {
                boolean done;
                try {
                    done = job.step();
                } catch (RuntimeException e) {
                    LOG.error("Land cut {} failed and is dropped", job.name(), e);
                    job.cancel();
                    done = true;
                }
                if (done) jobs.remove(job);
            }
            if (jobs.isEmpty()) RUNNING.remove(level, jobs);
        }
    }
}
