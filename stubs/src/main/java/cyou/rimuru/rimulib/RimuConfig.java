// Replacement of the author's library (rimulib): RimuConfig, a properties file in the config dir, written from its callers.
package cyou.rimuru.rimulib;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import cyou.rimuru.rimulib.platform.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A {@link Properties} file {@code <configDir>/<fileName>}, read at first use and written by {@link #save()}. */
public final class RimuConfig {
    private final Logger logger;
    private final String fileName;
    private Properties values;

    RimuConfig(String modId, String fileName) {
        this.logger = LoggerFactory.getLogger(modId);
        this.fileName = fileName;
    }

    /** The stored value of {@code key}; {@code def} when it is missing or neither true nor false. */
    public synchronized boolean getBoolean(String key, boolean def) {
        String value = values().getProperty(key);
        if (value == null) return def;
        value = value.trim();
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return def;
    }

    public synchronized RimuConfig set(String key, boolean value) {
        values().setProperty(key, Boolean.toString(value));
        return this;
    }

    /** Writes every value to the file now; a failure is logged and the values stay in memory. */
    public synchronized void save() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                values().store(out, null);
            }
        } catch (IOException e) {
            logger.warn("Could not save {}: {}", path, e.toString());
        }
    }

    private Properties values() {
        if (values == null) {
            values = new Properties();
            Path path = path();
            if (Files.isRegularFile(path)) {
                try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    values.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    logger.warn("Could not read {}, so defaults apply: {}", path, e.toString());
                }
            }
        }
        return values;
    }

    private Path path() {
        return Platform.get().configDir().resolve(fileName);
    }
}
