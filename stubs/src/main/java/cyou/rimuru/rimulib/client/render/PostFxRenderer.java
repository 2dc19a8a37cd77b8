// Replacement of the author's library (rimulib): PostFxRenderer, the post-processing runner, written from its callers.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_243;
import org.joml.Matrix4f;

/**
 * Runs a mod's post passes. Nothing is drawn in this replacement: each pass's uniform setup runs against a recorder,
 * and the last frame's passes (with the values they set), the loaded programs and the screen effects are kept for
 * inspection. A program loads when its file {@code assets/<namespace>/shaders/post/<program>.fsh} is on the
 * classpath.
 */
public final class PostFxRenderer {
    /** One pass of a frame and the uniform values its setup set, by name, in the order set. */
    public record Pass(String program, Map<String, Object> uniforms) {
    }

    private final String namespace;
    private final Set<String> programs = new LinkedHashSet<>();
    private List<Pass> lastPasses = List.of();
    private ScreenFx lastFx = new ScreenFx();
    private Matrix4f lastProjection = new Matrix4f();
    private static PostFxRenderer lastUsed;

    public PostFxRenderer(String namespace) {
        this.namespace = namespace;
    }

    /** Runs the frame's passes in order with its screen effects, at {@code seconds} of shader time. */
    public void render(List<PostPass> passes, ScreenFx fx, Matrix4f modelView, Matrix4f projection, float seconds) {
        lastUsed = this;
        lastProjection = new Matrix4f(projection);
        List<Pass> frame = new ArrayList<>();
        for (PostPass pass : passes) {
            warm(pass.program());
            Map<String, Object> values = new LinkedHashMap<>();
            pass.setup().accept(new Recorder(values));
            frame.add(new Pass(pass.program(), Collections.unmodifiableMap(values)));
        }
        lastPasses = List.copyOf(frame);
        lastFx = fx.copy();
    }

    /** Loads the program ahead of use; false when its file is missing. */
    public boolean warm(String program) {
        if (programs.contains(program)) return true;
        String path = "assets/" + namespace + "/shaders/post/" + program + ".fsh";
        if (PostFxRenderer.class.getClassLoader().getResource(path) == null) return false;
        programs.add(program);
        return true;
    }

    /** Forgets the loaded programs (they load again at next use). */
    public void clearPrograms() {
        programs.clear();
    }

    /** The renderer that drew last (for inspection). */
    public static PostFxRenderer lastUsed() {
        return lastUsed;
    }

    /** The projection matrix of the last frame it drew. */
    public Matrix4f lastProjection() {
        return lastProjection;
    }

    public List<Pass> lastPasses() {
        return lastPasses;
    }

    public Set<String> programs() {
        return Collections.unmodifiableSet(programs);
    }

    public ScreenFx lastFx() {
        return lastFx;
    }

    /** Keeps what a setup sets: float arrays, a vector, a texture path, a GL id or the tape mix. */
    private record Recorder(Map<String, Object> values) implements Uniforms {
        public void f1(String name, float x) {
            values.put(name, new float[]{x});
        }

        public void f2(String name, float x, float y) {
            values.put(name, new float[]{x, y});
        }

        public void f3(String name, float x, float y, float z) {
            values.put(name, new float[]{x, y, z});
        }

        public void f4(String name, float x, float y, float z, float w) {
            values.put(name, new float[]{x, y, z, w});
        }

        public void v3(String name, class_243 value) {
            values.put(name, value);
        }

        public void vec4s(String name, float[] array) {
            values.put(name, Arrays.copyOf(array, array.length));
        }

        public void texture(String name, String path) {
            values.put(name, path);
        }

        public void glTexture(String name, int glId) {
            values.put(name, glId);
        }

        public void tape(String sampler, float mix) {
            values.put(sampler, mix);
        }
    }
}
