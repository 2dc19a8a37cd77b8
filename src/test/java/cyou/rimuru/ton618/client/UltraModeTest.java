/*
 * Writes ultra=true into the properties file before boot, then checks that the start reads it back
 * and that one menu toggle both switches the mode off and writes ultra=false to the same file
 * straight away, without any further tick or quit.
 */
package cyou.rimuru.ton618.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.ton618.client.fx.UltraMode;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UltraModeTest {
    @Test
    void theStartReadsUltraModeBackAndTheToggleSavesItAtOnce(@TempDir Path dir) throws Exception {
        // The config folder must exist before the file can be written into the fresh temporary
        // directory.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/ton618.properties"), "ultra=true\n");
        Main game = Main.boot(dir);
        assertTrue(UltraMode.isEnabled());
        assertTrue(game.run("menu toggle gui.ton618.void.ultra").contains("[menu] Ultra mode: off"));
        assertFalse(UltraMode.isEnabled());
        assertTrue(Files.readString(dir.resolve("config/ton618.properties")).contains("ultra=false"));
    }
}
