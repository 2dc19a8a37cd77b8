// Replacement of the author's library (rimulib): Power, a skill's power range, written from its callers.
package cyou.rimuru.rimulib.skill;

/**
 * The power range of a skill: {@code min..max} with default {@code def}; {@code infinite} lets a cast ask for
 * infinite power; {@code blocks} is the blocks of effect per unit of power; {@code erasure} marks a skill that
 * can erase what it hits.
 */
public record Power(float min, float max, float def, boolean infinite, float blocks, boolean erasure) {
}
