// Replacement of the author's library (rimulib): RimuMod, a mod's log and config files, written from its callers.
package cyou.rimuru.rimulib;

import java.util.HashMap;
import java.util.Map;

/** One registered mod: its log files and properties files, one cached instance per file name. */
public final class RimuMod {
    private final String modId;
    private final Map<String, ModLog> logs = new HashMap<>();
    private final Map<String, RimuConfig> configs = new HashMap<>();

    RimuMod(String modId) {
        this.modId = modId;
    }

    /** A log named after the mod that also writes to {@code <gameDir>/logs/<fileName>}. */
    public synchronized ModLog log(String fileName) {
        return logs.computeIfAbsent(fileName, name -> new ModLog(modId, name));
    }

    /** The properties file {@code <configDir>/<fileName>}, read at its first use. */
    public synchronized RimuConfig properties(String fileName) {
        return configs.computeIfAbsent(fileName, name -> new RimuConfig(modId, name));
    }
}
