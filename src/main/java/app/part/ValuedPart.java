package app.part;

/**
 * A part that carries a value.
 */
public interface ValuedPart extends Part {
    Object getValue();
}
