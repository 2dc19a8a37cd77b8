// Replacement of the author's library (rimulib): ModLog, the mod's log and log file, written from its callers.
package cyou.rimuru.rimulib;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Logs through the game's logger under the mod's name and appends each line, with its time and level, to
 * {@code <gameDir>/logs/<fileName>}. Messages use SLF4J {@code {}} placeholders; a trailing Throwable is logged
 * as the exception. The file path is resolved at the first write, so a log can be made during class init.
 */
public final class ModLog {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Logger logger;
    private final String fileName;
    private Path file;
    /** Set after the first failed write; the game log still gets every line. */
    private boolean fileBroken;

    ModLog(String modId, String fileName) {
        this.logger = LoggerFactory.getLogger(modId);
        this.fileName = fileName;
    }

    public synchronized void info(String format, Object... args) {
        logger.info(format, args);
        append("INFO", format, args);
    }

    public synchronized void warn(String format, Object... args) {
        logger.warn(format, args);
        append("WARN", format, args);
    }

    public synchronized void error(String format, Object... args) {
        logger.error(format, args);
        append("ERROR", format, args);
    }

    private void append(String level, String format, Object[] args) {
        if (fileBroken) return;
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
        StringBuilder line = new StringBuilder()
                .append('[').append(LocalDateTime.now().format(TIME)).append("] [").append(level).append("] ")
                .append(tuple.getMessage()).append(System.lineSeparator());
        if (tuple.getThrowable() != null) {
            StringWriter trace = new StringWriter();
            tuple.getThrowable().printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        try {
            if (file == null) {
                file = FabricLoader.getInstance().getGameDir().resolve("logs").resolve(fileName);
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException e) {
            fileBroken = true;
            logger.warn("Could not write the log file {}: {}", file != null ? file : fileName, e.toString());
        }
    }
}
