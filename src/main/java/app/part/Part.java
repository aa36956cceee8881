package app.part;

/**
 * A part held by app.tuple.Triple.
 */
public interface Part {
}
