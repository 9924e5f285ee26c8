package brilato.domain;

/**
 * The set of values in which the experts express their preferences.
 */
public abstract class Domain {
}
