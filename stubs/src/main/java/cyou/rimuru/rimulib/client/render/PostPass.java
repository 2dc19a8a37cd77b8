// Replacement of the author's library (rimulib): PostPass, one post-processing pass, written from its callers.
package cyou.rimuru.rimulib.client.render;

import java.util.function.Consumer;

/** A post pass: the program {@code assets/<ns>/shaders/post/<program>.fsh} and the code that sets its uniforms. */
public record PostPass(String program, Consumer<Uniforms> setup) {
}
