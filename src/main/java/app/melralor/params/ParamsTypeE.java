package app.melralor.params;

/**
 * Adds no members; a separate IntParams subtype with the same five fields.
 */
public class ParamsTypeE extends IntParams {
}
