// Replacement of the author's library (rimulib): Uniforms, the inputs of a post pass, written from its callers.
package cyou.rimuru.rimulib.client.render;

import net.minecraft.class_243;

/** Sets the uniforms and samplers of one post pass. */
public interface Uniforms {
    void f1(String name, float x);

    void f2(String name, float x, float y);

    void f3(String name, float x, float y, float z);

    void f4(String name, float x, float y, float z, float w);

    void v3(String name, class_243 value);

    /** An array uniform of vec4s; {@code values} holds four floats per element. */
    void vec4s(String name, float[] values);

    /** Binds the texture at {@code path} (a resource path) to the sampler {@code name}. */
    void texture(String name, String path);

    /** Binds an already uploaded GL texture to the sampler {@code name}. */
    void glTexture(String name, int glId);

    /** Binds the previous frames (the "tape") to {@code sampler}, mixed in by {@code mix}. */
    void tape(String sampler, float mix);
}
