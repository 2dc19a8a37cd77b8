package cyou.rimuru.ton618;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in game once for a test class, in a folder of its own (each test class runs in its own JVM). */
public abstract class GameTest {
    @TempDir
    protected static Path dir;
    protected static Main game;

    @BeforeAll
    static void bootGame() {
        game = Main.boot(dir);
    }
}
