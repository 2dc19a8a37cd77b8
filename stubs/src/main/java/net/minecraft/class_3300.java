// Stand-in for Minecraft's class_3300 (ResourceManager): finds assets and data files on the classpath.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Reads assets and data only from the classpath, while the game keeps separate managers for assets
 * and data, filled from the enabled resource and data packs, with later packs overriding earlier
 * ones.
 */
public final class class_3300 {
    public static final class_3300 INSTANCE = new class_3300();

    private class_3300() {
    }

    /**
     * Every file under {@code <root>/<ns>/} whose path ends with {@code suffix}, as the id
     * {@code <ns>:<path below the namespace>}; root is "assets" or "data".
     */
    public TreeSet<class_2960> method_14488(String root, String suffix) {
        TreeSet<class_2960> found = new TreeSet<>(java.util.Comparator.comparing(class_2960::toString));
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(root + "/") && n.endsWith(suffix))
                            .forEach(n -> found.add(idOf(n.substring(root.length() + 1))));
                } else {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile)
                                .map(p -> base.relativize(p).toString().replace('\\', '/'))
                                .filter(n -> n.endsWith(suffix))
                                .forEach(n -> found.add(idOf(n)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static class_2960 idOf(String relative) {
        int slash = relative.indexOf('/');
        return class_2960.method_60655(relative.substring(0, slash), relative.substring(slash + 1));
    }

    /** Opens {@code assets|data/<ns>/<path>}: tries assets first, then data. */
    public InputStream open(class_2960 id) throws IOException {
        // A file under assets is found ahead of one with the same id under data, a mix the game's
        // separate managers never make.
        for (String root : new String[] {"assets", "data"}) {
            InputStream in = getClass().getClassLoader().getResourceAsStream(root + "/" + id.method_12836() + "/" + id.method_12832());
            if (in != null) return in;
        }
        throw new IOException("No resource " + id);
    }

    /** True if {@code root/<ns>/<path>} is on the classpath. */
    public boolean exists(String root, class_2960 id) {
        return getClass().getClassLoader().getResource(root + "/" + id.method_12836() + "/" + id.method_12832()) != null;
    }
}
