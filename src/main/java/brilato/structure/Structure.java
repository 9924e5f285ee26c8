package brilato.structure;

/**
 * A structure in which the experts give their preferences, such as a preference relation.
 */
public abstract class Structure {
}
