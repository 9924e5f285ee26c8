package brilato.hlpr.valuation;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.Label;

/**
 * A hesitant linguistic term: a primary label, a unary relation with a label ("at least s2"), or a
 * binary relation between a lower and a higher label ("between s1 and s3").
 */
public class HesitantLinguisticValuation {

	public static final String SEPARATOR = "_SEPARATOR_";

	private final FuzzySet domain;
	private Label label;
	private EUnaryRelationType unaryRelation;
	private Label upperLabel;

	public HesitantLinguisticValuation(FuzzySet domain) {
		this.domain = domain;
	}

	public void setLabel(String name) {
		setTerms(null, findLabel(name), null);
	}

	public void setUnaryRelation(EUnaryRelationType relation, Label term) {
		setTerms(relation, term, null);
	}

	public void setBinaryRelation(String lowerName, String upperName) {
		setTerms(null, findLabel(lowerName), findLabel(upperName));
	}

	private void setTerms(EUnaryRelationType relation, Label lower, Label upper) {
		unaryRelation = relation;
		label = lower;
		upperLabel = upper;
	}

	private Label findLabel(String name) {
		for (Label candidate : domain.getLabelSet().getLabels()) {
			if (candidate.getName().equals(name)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The name stored in a relation's cell: the label's name for a primary term, else the parts
	 * joined by SEPARATOR.
	 */
	public String getName() {
		if (unaryRelation != null) {
			return unaryRelation.name() + SEPARATOR + label;
		}
		if (upperLabel != null) {
			return label + SEPARATOR + upperLabel;
		}
		return label == null ? "NaN" : label.getName();
	}

	public String changeFormatValuationToString() {
		if (unaryRelation != null) {
			return unaryRelation + " " + label;
		}
		if (upperLabel != null) {
			return "between " + label + " and " + upperLabel;
		}
		return String.valueOf(label);
	}

	/**
	 * The reciprocal over s0..sg: sk gives s(g-k), each unary relation the opposite one on the
	 * negated label, and between sa and sb gives between s(g-b) and s(g-a).
	 */
	public HesitantLinguisticValuation negate() {
		HesitantLinguisticValuation negation = new HesitantLinguisticValuation(domain);
		EUnaryRelationType relation = null;
		if (unaryRelation != null) {
			// The opposite relations stand side by side: LowerThan, GreaterThan and AtLeast, AtMost.
			relation = EUnaryRelationType.values()[unaryRelation.ordinal() ^ 1];
		}
		if (upperLabel != null) {
			negation.setTerms(null, negateLabel(upperLabel), negateLabel(label));
		} else {
			negation.setTerms(relation, negateLabel(label), null);
		}
		return negation;
	}

	private Label negateLabel(Label term) {
		if (term == null) {
			return null;
		}
		int g = domain.getLabelSet().getCardinality() - 1;
		return domain.getLabelSet().getLabel(g - domain.getLabelSet().getLabels().indexOf(term));
	}
}
