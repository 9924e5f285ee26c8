/*
 * Four unary relations printed as phrases; their order pairs opposites, because negation flips the
 * ordinal's lowest bit.
 */
package brilato.hlpr.valuation;

public enum EUnaryRelationType {
	LowerThan("lower than"), GreaterThan("greater than"), AtLeast("at least"), AtMost("at most");

	private final String text;

	EUnaryRelationType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
