// Replacement of the author's library (rimulib): Platform, the loader's directories, written from its callers.
package cyou.rimuru.rimulib.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The mod loader as the library sees it; here always Fabric. */
public final class Platform {
    private static final Platform INSTANCE = new Platform();

    private Platform() {
    }

    public static Platform get() {
        return INSTANCE;
    }

    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
