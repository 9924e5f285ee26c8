package brilato.domain.fuzzyset;

import brilato.domain.Domain;
import brilato.domain.fuzzyset.labelset.LabelSet;

/**
 * A linguistic domain: an ordered set of labels s0..sg.
 */
public class FuzzySet extends Domain {

	private final LabelSet labelSet;

	public FuzzySet(String... labelNames) {
		labelSet = new LabelSet(labelNames);
	}

	public LabelSet getLabelSet() {
		return labelSet;
	}
}
